/*
 * Skin attribute for an ImageView's image source. A drawable-type resource is fetched from
 * SkinManager and set directly, and a color-type resource is wrapped in a solid ColorDrawable.
 */
package com.renvafen.skinloader.a;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.renvafen.skinloader.SkinManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * ImageView的src属性
 */

public class ImageSrcAttr extends SkinAttr {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void applyToView(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, changeQuickRedirect, false, 9673, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{view}, this, changeQuickRedirect, false, 9673, new Class[]{View.class}, Void.TYPE);
            return;
        }
        // A target that is not an ImageView is ignored, so this attribute has no effect on other
        // views.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // The type names "drawable" and "color" cannot both match, so the order of these
            // checks does not change the result.
            if (isDrawableAttr()) {
                imageView.setImageDrawable(SkinManager.getInstance().getDrawable2(attrResId));
            } else if (isColorAttr()) {
                int color = SkinManager.getInstance().getColor2(attrResId);
                imageView.setImageDrawable(new ColorDrawable(color));
            }
        }
    }
}
