/*
 * Page transformer that stacks neighbouring pages behind the current one, shrinking and fading
 * them with distance.
 */
package com.garlavo.liudao.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvafen.utils.ScreenAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class StackPageTransformer implements ViewPager.PageTransformer {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final int overlap = ScreenAdapter.adaptWidth(28);

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (!PatchProxy.proxy(new Object[]{page, new Float(position)}, this, changeQuickRedirect, false, 8319, new Class[]{View.class, Float.TYPE}, Void.TYPE).isSupported) {
            // Negative elevation grows with distance, so the centred page draws above its
            // neighbours.
            page.setElevation(-Math.abs(position));
            // Cancels the pager's own offset except for overlap pixels: with width 1000 and
            // overlap 28, a page at position 1 shifts by -972 and sits 28 pixels right of the
            // current page.
            page.setTranslationX(-position * (page.getWidth() - overlap));
            if (position < -1.0F) {
                page.setScaleX(0.95F);
                page.setScaleY(0.95F);
                // Pages more than one width to the left are hidden, while those beyond the right
                // side stay at 0.9 alpha.
                page.setAlpha(0.0F);
            } else if (position <= 1.0F) {
                float scaleFactor = 0.95F + 0.050000012F * (1.0F - Math.abs(position));
                // Alpha runs from 1.0 at position 0 down to 0.9 at ±1, for example 0.95 at ±0.5.
                float alphaFactor = 0.9F + 0.100000024F * (1.0F - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setAlpha(alphaFactor);
            } else {
                page.setScaleX(0.95F);
                page.setScaleY(0.95F);
                page.setAlpha(0.9F);
            }

        }
    }
}
