/*
 * Skin attribute for a view's background. It resolves attrResId through SkinManager, then sets the
 * result as a background color when the type name is "color", or as a background drawable when it
 * is "drawable".
 */
package com.renvafen.skinloader.a;

import android.view.View;

import com.renvafen.skinloader.SkinManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 背景属性类
 */

public class BackgroundAttr extends SkinAttr {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void applyToView(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 9668, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 9668, new Class[]{View.class}, Void.TYPE);
            return;
        }
        // Color is checked first. Any other type, such as "mipmap", leaves the background as it
        // was.
        if (isColorAttr()) {
            view.setBackgroundColor(SkinManager.getInstance().getColor2(attrResId));
        } else if (isDrawableAttr()) {
            view.setBackgroundDrawable(SkinManager.getInstance().getDrawable2(attrResId));
        }
    }
}
