/*
 * ViewPager page transformer that shrinks pages as they move away from the centre, down to 95% at
 * one page width or more.
 */
package com.garlavo.liudao.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvafen.adapter.pager.BreakPagerAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static ChangeQuickRedirect changeQuickRedirect;
    private ViewPager viewPager;
    private BreakPagerAdapter indexer;

    public ScalePageTransformer(ViewPager viewPager, BreakPagerAdapter indexer) {
        this.viewPager = viewPager;
        this.indexer = indexer;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (!PatchProxy.proxy(new Object[]{page, new Float(position)}, this, changeQuickRedirect, false, 8279, new Class[]{View.class, Float.TYPE}, Void.TYPE).isSupported) {
            // While the adapter reports changed data or the pager awaits layout, the incoming
            // position is replaced by the page's adapter index minus the current item: current
            // item 3 and page index 5 give 2.
            if (indexer.isDataChanged() || viewPager.isLayoutRequested()) {
                int pos = viewPager.getCurrentItem();
                int virtualPosition = indexer.getPositionOfView(page);
                position = virtualPosition < 0 || pos != virtualPosition ? (float) (virtualPosition - pos) : 0.0F;
            }

            if (position < -1.0F) {
                page.setScaleX(0.95F);
                page.setScaleY(0.95F);
            } else if (position <= 1.0F) {
                // Linear between 0.95 and 1: position 0 gives 1.0 and ±0.5 gives 0.975;
                // 0.050000012F is the float value of 1 - 0.95.
                float scaleFactor = 0.95F + 0.050000012F * (1.0F - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                page.setScaleX(0.95F);
                page.setScaleY(0.95F);
            }

        }
    }
}
