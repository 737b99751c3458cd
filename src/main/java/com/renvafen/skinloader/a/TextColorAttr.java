/*
 * Skin attribute for text color. On a TextView, including subclasses such as Button, a color-type
 * resource is fetched from SkinManager as a color state list and set as the text color.
 */
package com.renvafen.skinloader.a;

import android.view.View;
import android.widget.TextView;

import com.renvafen.skinloader.SkinManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * TextView的字体颜色属性
 */

public class TextColorAttr extends SkinAttr {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void applyToView(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 9674, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 9674, new Class[]{View.class}, Void.TYPE);
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A drawable-type resource, or a view that is not a TextView, is left untouched.
            if (isColorAttr()) {
                textView.setTextColor(SkinManager.getInstance().getColorStateList2(attrResId));
            }
        }
    }
}
