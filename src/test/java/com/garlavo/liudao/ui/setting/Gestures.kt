/*
 * Turns a digit string into one continuous touch on the gesture pad, one MotionEvent per cell, so
 * tests can draw lock patterns.
 */
package com.garlavo.liudao.ui.setting

import android.os.SystemClock
import android.view.MotionEvent
import com.garlavo.liudao.AppTest
import com.garlavo.liudao.R
import com.garlavo.liudao.widget.gesturePwd.widget.GestureLockView
import com.renvafen.fragmentation.BaseFragment
import android.widget.FrameLayout

/** Draws a pattern on a gesture screen's pad as a finger does: down on the first cell, through the others, up. */
object Gestures {
    fun draw(screen: BaseFragment, code: String) {
        val pad = screen.view!!.findViewById<FrameLayout>(R.id.fl_gesture_container).getChildAt(0) as GestureLockView
        // The grid is a centered square three cells a side: on a 900×1200 pad a cell is 300, so
        // cell 4 (column 4 % 3 = 1, row 4 / 3 = 1) lands at x 450 and y 150 + 450 = 600.
        val cell = minOf(pad.width, pad.height) / 3f
        fun x(i: Int) = (pad.width - 3 * cell) / 2 + (i % 3 + 0.5f) * cell
        fun y(i: Int) = (pad.height - 3 * cell) / 2 + (i / 3 + 0.5f) * cell
        val t = SystemClock.uptimeMillis()
        val cells = code.map { it - '0' }
        cells.forEachIndexed { k, i ->
            val action = if (k == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + k, action, x(i), y(i), 0))
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.size, MotionEvent.ACTION_UP, x(cells.last()), y(cells.last()), 0))
        AppTest.idle(300)
    }
}
