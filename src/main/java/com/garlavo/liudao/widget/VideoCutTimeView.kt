/*
 * Maps a touch's x position linearly from the view's width onto 0..duration, moves the thumb that
 * the finger went down nearest to, and paints the kept span as one filled rectangle. setDuration
 * must come first: until duration is above zero, touches are refused and nothing is drawn. start,
 * end and activeThumb are shared by onTouchEvent and onDraw, and every event of a gesture (down,
 * moves, up) is reported to the listener.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The range bar of the video cut screen: the whole clip spans the width, a dragged thumb moves the start
 * (left) or end (right) of the kept part, and each move reports the range in milliseconds.
 */
class VideoCutTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    enum class Thumb { MIN, MAX }

    interface OnRangeChangeListener {
        fun onRangeChanged(videoCutTimeView: VideoCutTimeView, start: Long, end: Long, type: Int, isClicked: Boolean, thumb: Thumb)
    }

    private val paint = Paint().apply { color = Color.parseColor("#FFC107") }
    private var listener: OnRangeChangeListener? = null
    private var duration = 0L
    private var activeThumb = Thumb.MIN
    var start = 0L
        private set
    var end = 0L
        private set

    fun setOnRangeChangeListener(listener: OnRangeChangeListener?) {
        this.listener = listener
    }

    /** The clip's length; the kept range starts as the whole clip. */
    fun setDuration(duration: Long) {
        this.duration = duration
        start = 0
        end = duration
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (width == 0 || duration <= 0) return false
        // x is clamped to the view, then scaled: with width 1000 and duration 60000, x = 250 gives
        // 250 / 1000 * 60000 = 15000 ms, and x = -30 gives 0.
        val time = (event.x.coerceIn(0f, width.toFloat()) / width * duration).toLong()
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val toStart = Math.abs(time - start)
            val toEnd = Math.abs(time - end)
            // The thumb is chosen only on ACTION_DOWN and kept for the rest of the gesture. On a
            // tie, such as start == end, a touch at or left of start takes MIN and one to the
            // right takes MAX, so collapsed thumbs can be pulled apart either way.
            activeThumb = if (toStart < toEnd || (toStart == toEnd && time <= start)) Thumb.MIN else Thumb.MAX
        }
        val thumb = activeThumb
        // The clamps keep start <= end: MIN stops at end and MAX stops at start.
        if (thumb == Thumb.MIN) start = Math.min(time, end) else end = Math.max(time, start)
        invalidate()
        // type is the raw action, pointer index bits included. isClicked is true only for
        // ACTION_UP, and thumb is the one this event moved.
        listener?.onRangeChanged(this, start, end, event.action, event.action == MotionEvent.ACTION_UP, thumb)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        if (duration <= 0) return
        // With width 1000, duration 60000, start 15000 and end 45000, the rect spans x 250 to 750
        // over the full height.
        canvas.drawRect(width * start.toFloat() / duration, 0f, width * end.toFloat() / duration, height.toFloat(), paint)
    }
}
