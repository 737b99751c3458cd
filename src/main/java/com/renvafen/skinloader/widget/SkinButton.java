/*
 * Button that tracks two skinnable attributes from its layout, android:textColor and
 * android:background. refreshSkin applies the text color first and then the background, each only
 * if it was a resource reference. The button applies the skin at once in its constructor when a
 * skin is already loaded, and stays registered with SkinManager while attached.
 */
package com.renvafen.skinloader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvafen.common.R;
import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.a.SkinAttr;
import com.renvafen.skinloader.a.SkinAttrFactory;
import com.renvafen.skinloader.c.Skinnable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SkinButton extends Button implements Skinnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null when textColor is absent or a literal value.
     */
    private SkinAttr textColorAttr;
    private SkinAttr backgroundAttr;

    public SkinButton(Context context, @Nullable AttributeSet attrs) {
        // Unlike the layout classes, which pass 0, this passes R.attr.buttonStyle as the default
        // style attribute, so a theme button style is looked up.
        this(context, attrs, R.attr.buttonStyle);
    }

    public SkinButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both attributes must be parsed before refreshSkin reads them.
        parseAttrs(context, attrs);
        if (SkinManager.getInstance().isSkinLoaded()) {
            refreshSkin();
        }
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        if (PatchProxy.isSupport(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9693, new Class[]{Context.class, AttributeSet.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9693, new Class[]{Context.class, AttributeSet.class}, Void.TYPE);
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.background});
        // Indexes follow the order of the requested array: 0 is textColor and 1 is background.
        // Either is -1 when absent or given as a literal.
        int textColorResId = ta.getResourceId(0, -1);
        int backgroundResId = ta.getResourceId(1, -1);
        //初始化不同的属性
        if (textColorResId != -1) {
            // Example: textColor="@color/btn_text" has type "color", so TextColorAttr applies it.
            // A textColor that points at a drawable resource is stored but never applied.
            textColorAttr = SkinAttrFactory.create("textColor", textColorResId, context.getResources().getResourceEntryName(textColorResId), context.getResources().getResourceTypeName(textColorResId));
        }
        if (backgroundResId != -1) {
            backgroundAttr = SkinAttrFactory.create("background", backgroundResId, context.getResources().getResourceEntryName(backgroundResId), context.getResources().getResourceTypeName(backgroundResId));
        }
        // Recycled only after both ids are read, since TypedArray instances are pooled.
        ta.recycle();
    }

    @Override
    public void refreshSkin() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9694, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9694, new Class[0], Void.TYPE);
            return;
        }
        // Each attribute is applied on its own, and a null one is skipped.
        if (textColorAttr != null) {
            textColorAttr.apply(this);
        }
        if (backgroundAttr != null) {
            backgroundAttr.apply(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9695, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9695, new Class[0], Void.TYPE);
            return;
        }
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so the button is registered only while it is in a
        // window.
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9696, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9696, new Class[0], Void.TYPE);
            return;
        }
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeListener(this);
    }
}
