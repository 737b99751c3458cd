/*
 * View whose background is a single color, looked up through SkinManager for the color resource
 * given at construction. refreshSkin repeats the lookup, so each call picks up whatever color the
 * current skin maps to that resource.
 */
package com.renvafen.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.view.View;

import com.renvafen.skinloader.SkinManager;
import com.renvafen.skinloader.c.Skinnable;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ColorView extends View implements Skinnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    private int colorRes;

    public ColorView(Context context, @ColorRes int colorRes) {
        super(context);
        this.colorRes = colorRes;
        // Applied once at construction, so the view has its color before it is attached.
        refreshSkin();
    }

    @Override
    public void refreshSkin() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10387, new Class[0], Void.TYPE).isSupported) {
            this.setBackgroundColor(SkinManager.getInstance().getColor2(colorRes));
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Attach and detach only forward to the superclass; no skin lookup happens here.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10388, new Class[0], Void.TYPE).isSupported) {
            super.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10389, new Class[0], Void.TYPE).isSupported) {
            super.onDetachedFromWindow();
        }
    }
}
