/*
 * Plain View that can be re-skinned through its android:background. At construction it reads that
 * attribute from the layout, keeps it as a SkinAttr, and applies the skinned resource at once if
 * SkinManager already has a skin loaded. Later refreshSkin calls re-apply the attribute. The view
 * is registered with SkinManager only between attach and detach.
 */
package com.renvafen.skinloader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.a.SkinAttr;
import com.renvafen.skinloader.a.SkinAttrFactory;
import com.renvafen.skinloader.c.Skinnable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * View实现皮肤
 */

public class SkinView extends View implements Skinnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null when the layout gives no background resource reference, in which case refreshSkin does
     * nothing.
     */
    private SkinAttr skinAttr;

    public SkinView(Context context, @Nullable AttributeSet attrs) {
        // Passing defStyleAttr 0 means no theme default style is looked up.
        this(context, attrs, 0);
    }

    public SkinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // parseAttrs must come before refreshSkin, which reads the skinAttr it sets. With no skin
        // loaded, the XML background already set by super stays as it is.
        parseAttrs(context, attrs);
        if (SkinManager.getInstance().isSkinLoaded()) {
            refreshSkin();
        }
    }

    /**
     * 解析属性
     */
    private void parseAttrs(Context context, AttributeSet attrs) {
        if (PatchProxy.isSupport(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9689, new Class[]{Context.class, AttributeSet.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9689, new Class[]{Context.class, AttributeSet.class}, Void.TYPE);
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        // getResourceId yields -1 when the background is missing or given as a literal such as
        // "#FF0000", so only resource references are skinned. Example: "@drawable/panel" gives
        // entry "panel" and type "drawable", producing a BackgroundAttr that sets a drawable.
        int attrResId = ta.getResourceId(0, -1);
        if (attrResId != -1) {
            skinAttr = SkinAttrFactory.create("background", attrResId, context.getResources().getResourceEntryName(attrResId), context.getResources().getResourceTypeName(attrResId));
        }
        // TypedArray instances are pooled and must be recycled once read.
        ta.recycle();
    }

    @Override
    public void refreshSkin() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9690, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9690, new Class[0], Void.TYPE);
            return;
        }
        if (skinAttr != null) {
            skinAttr.apply(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9691, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9691, new Class[0], Void.TYPE);
            return;
        }
        super.onAttachedToWindow();
        // Pairs with removeListener in onDetachedFromWindow, so the view is registered only while
        // attached.
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9692, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9692, new Class[0], Void.TYPE);
            return;
        }
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeListener(this);
    }
}
