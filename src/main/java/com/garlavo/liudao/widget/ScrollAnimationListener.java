/*
 * Forwards each frame of a ValueAnimator to ObservableScrollView.updateImageHeight. It passes the
 * animator itself along with the start and end values fixed at construction, leaving the height
 * calculation to the scroll view.
 */
package com.garlavo.liudao.widget;

import android.animation.ValueAnimator;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class ScrollAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ObservableScrollView scrollView;

    private final int startY;

    private final int endY;

    /**
     * Package-private, so only classes in this package can create the listener.
     */
    ScrollAnimationListener(ObservableScrollView scrollView, int startY, int endY) {
        this.scrollView = scrollView;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8193, new Class[]{ValueAnimator.class}, Void.TYPE).isSupported) {
            // Runs on every animation frame unless PatchProxy reports a supported replacement.
            scrollView.updateImageHeight(startY, endY, animation);
        }
    }
}
