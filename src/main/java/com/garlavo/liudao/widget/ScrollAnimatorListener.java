/*
 * Update listener that, on every animation frame, passes the animator to the scroll view's
 * applyAnimatedHeight, together with the start and end values fixed at construction.
 */
package com.garlavo.liudao.widget;

import android.animation.ValueAnimator;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class ScrollAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final RecyclerScrollview scrollview;
    private final int startValue;
    private final int endValue;

    ScrollAnimatorListener(RecyclerScrollview scrollview, int startValue, int endValue) {
        this.scrollview = scrollview;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A patch in changeQuickRedirect may take over the frame; the scroll view is then not
        // called.
        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8246,
                new Class[]{ValueAnimator.class}, void.class).isSupported) {
            return;
        }
        scrollview.applyAnimatedHeight(startValue, endValue, animation);
    }
}
