/*
 * LinearLayoutManager whose smoothScrollToPosition uses a LinearSmoothScroller running at a set
 * speed of scrollSpeed ms per density-independent pixel. A flag can also turn off vertical
 * scrolling.
 */
package com.garlavo.liudao.widget.marqueelayout;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 流畅滑动的LinearLayoutManager
 *
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    private Context context;
    private float scrollSpeed = 10f;
    private boolean verticalScrollEnabled = true;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling needs both the flag and the orientation check in super.
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the manager's own direction for the target, so the scroller knows whether
                // to move up or down.
                return SmoothScrollLinearLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            // Time per pixel, scaled by screen density
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At density 2 this gives 5 ms per pixel, so a 100-pixel scroll takes about 500
                // ms. A larger scrollSpeed scrolls more slowly.
                return scrollSpeed / displayMetrics.density;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
