/*
 * A TextView that re-skins both its text color and its background. The constructor reads both
 * attributes in one styled-attribute lookup and keeps a SkinAttr for each one that is a resource
 * reference, then applies them at once if a skin is already loaded. SkinManager later drives
 * refreshSkin through the listener registration made on attach and dropped on detach. Each method
 * first asks PatchProxy and skips its body when the call is reported as handled.
 */
package com.renvafen.skinloader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.a.SkinAttr;
import com.renvafen.skinloader.a.SkinAttrFactory;
import com.renvafen.skinloader.c.Skinnable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class SkinTextView extends TextView implements Skinnable {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Either attribute may be null independently; refreshSkin applies only those present.
     */
    private SkinAttr textColorAttr;
    private SkinAttr backgroundAttr;

    public SkinTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseSkinAttrs(context, attrs);
        // 刚开始，如果切换过皮肤，则刷新
        if(SkinManager.getInstance().isSkinLoaded()) {
            refreshSkin();
        }
    }

    private void parseSkinAttrs(Context context, AttributeSet attrs) {
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9717,
                new Class[]{Context.class, AttributeSet.class}, void.class).isSupported) {
            return;
        }
        // Results are read by position, so index 0 is textColor and index 1 is background;
        // reordering the array means changing the indices below.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.background});
        int textColorId = ta.getResourceId(0, -1);
        int backgroundId = ta.getResourceId(1, -1);
        // For android:textColor="@color/title", this records name title with type color; a literal
        // such as #333333 gives -1 and is not skinned.
        if(textColorId != -1) {
            textColorAttr = SkinAttrFactory.create("textColor", textColorId,
                    context.getResources().getResourceEntryName(textColorId), context.getResources().getResourceTypeName(textColorId));
        }

        if(backgroundId != -1) {
            backgroundAttr = SkinAttrFactory.create("background", backgroundId,
                    context.getResources().getResourceEntryName(backgroundId), context.getResources().getResourceTypeName(backgroundId));
        }

        // Recycled only after both ids and their resource names have been read.
        ta.recycle();
    }

    @Override
    public void refreshSkin() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9718, new Class[0], void.class).isSupported) {
            return;
        }
        if(textColorAttr != null) {
            // Text color and background touch separate properties, so this order does not change
            // the result.
            textColorAttr.apply(this);
        }

        if(backgroundAttr != null) {
            backgroundAttr.apply(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9719, new Class[0], void.class).isSupported) {
            return;
        }
        super.onAttachedToWindow();
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 9720, new Class[0], void.class).isSupported) {
            return;
        }
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeListener(this);
    }
}
