/*
 * Both startScroll overloads hand Scroller the constructor's duration, 800 ms unless another is
 * given, ignoring what the caller asks. Every scroll therefore lasts the same time and eases out
 * with the decelerate interpolator.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

/** A pager scroller that takes the same time for every page turn, however far the swipe went. */
class FixedDurationScroller(context: Context?, private val duration: Int = 800) : Scroller(context, DecelerateInterpolator()) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, duration)
    }
}
