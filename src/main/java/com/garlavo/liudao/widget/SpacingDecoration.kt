/*
 * Shifts every item except the one at layout position 0 to the left by an adapted width of 12, so
 * in a horizontal list each item overlaps the one before it.
 */
package com.garlavo.liudao.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.ScreenAdapter

/**
 *<pre>
 * desc   : 除第一项外，子项向左重叠的间隔
 *</pre>
 */
class SpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val p = parent.getChildLayoutPosition(view)
        val left = -ScreenAdapter.adaptWidth(12)
        if (p != 0) {
            outRect.left = left
        }
    }
}
