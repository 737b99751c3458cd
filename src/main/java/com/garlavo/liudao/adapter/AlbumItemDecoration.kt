/*
 * Turns each album cell's fixed width and the adapter's item count into left and bottom offsets
 * that spread leftover row width between columns; item counts of 0 or 1 get no offsets.
 */
package com.garlavo.liudao.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.ScreenAdapter

/**
 * Spacing for album grid cells: two columns for 2 or 4 images, otherwise three columns.
 */
class AlbumItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        val width = view.layoutParams.width
        // Only a positive fixed width is used; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so those cells get no offsets.
        if (width > 0) {
            val count = parent.adapter?.itemCount ?: 0
            val position = parent.getChildLayoutPosition(view)
            val bottom = ScreenAdapter.adaptWidth(8)
            when (count) {
                2, 4 -> {
                    val viewWidth = ScreenAdapter.adaptWidth(376)
                    if (position % 2 != 0) {
                        outRect.left = (viewWidth - width*2) / 2
                    }
                    outRect.bottom = bottom
                }
                in (2..Int.MAX_VALUE) -> {
                    val viewWidth = ScreenAdapter.adaptWidth(568)
                    val left = (viewWidth - width * 3) / 2
                    // Example, if adaptWidth returned its input and width is 180: left = (568 -
                    // 540) / 2 = 14 and 568 / 3 - 180 = 9, so the third column gets 9, the middle
                    // one 14 - 9 = 5 and the first 0.
                    if ((position+1) % 3 == 0) {
                        outRect.left = left - (left - (viewWidth/3 - width))
                    } else if (position % 3 != 0) {
                        outRect.left = left - (viewWidth/3 - width)
                    }
                    outRect.bottom = bottom
                }
            }
        }
    }
}
