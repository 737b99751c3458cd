/*
 * CoordinatorLayout that can be re-skinned through its android:background. The constructor turns a
 * background resource reference into a SkinAttr and applies the skinned value at once if
 * SkinManager already has a skin loaded. refreshSkin re-applies that one attribute, and the layout
 * is registered with SkinManager only between attach and detach.
 */
package com.renvafen.skinloader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.a.SkinAttr;
import com.renvafen.skinloader.a.SkinAttrFactory;
import com.renvafen.skinloader.c.Skinnable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * CoordinatorLayout的换肤
 */

public class SkinCoordinatorLayout extends CoordinatorLayout implements Skinnable{
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stays null when the background is absent or a literal, which makes refreshSkin a no-op.
     */
    private SkinAttr skinAttr;

    public SkinCoordinatorLayout(Context context, AttributeSet attrs) {
        // defStyleAttr 0 means no theme default style is consulted for this layout.
        this(context, attrs, 0);
    }

    public SkinCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Parsing must come before refreshSkin, which reads skinAttr. With no skin loaded, the
        // background that super set from XML is kept.
        parseAttrs(context, attrs);
        if (SkinManager.getInstance().isSkinLoaded()) {
            refreshSkin();
        }
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        if (PatchProxy.isSupport(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9697, new Class[]{Context.class, AttributeSet.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{context, attrs}, this, changeQuickRedirect, false, 9697, new Class[]{Context.class, AttributeSet.class}, Void.TYPE);
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        // -1 marks a missing background or a literal such as "#FFFFFF". Example: "@color/page_bg"
        // yields entry "page_bg" and type "color", so the BackgroundAttr later calls
        // setBackgroundColor.
        int attrResId = ta.getResourceId(0, -1);
        if (attrResId != -1) {
            skinAttr = SkinAttrFactory.create("background", attrResId, context.getResources().getResourceEntryName(attrResId), context.getResources().getResourceTypeName(attrResId));
        }
        // The pooled TypedArray is recycled once the id has been read.
        ta.recycle();
    }

    @Override
    public void refreshSkin() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9698, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9698, new Class[0], Void.TYPE);
            return;
        }
        if (skinAttr != null) {
            skinAttr.apply(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9699, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9699, new Class[0], Void.TYPE);
            return;
        }
        super.onAttachedToWindow();
        // Pairs with removeListener in onDetachedFromWindow, so registration lasts only while the
        // layout is attached.
        SkinManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 9700, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 9700, new Class[0], Void.TYPE);
            return;
        }
        super.onDetachedFromWindow();
        SkinManager.getInstance().removeListener(this);
    }
}
