/*
 * Lays out a three-column grid by computing each item's left offset from the list width and the
 * item's own fixed width. It adds a top gap on the first row and a bottom gap on every item, and
 * items without a positive layout width get no offsets.
 */
package com.garlavo.liudao.ui.dynamic

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.utils.DimenUtils

class GridItemDecoration(private val listWidth: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val width = view.layoutParams.width
        if (width > 0) {
            val position = parent.getChildLayoutPosition(view)
            val outerPadding = DimenUtils.scaleWidth(40)
            val innerPadding = (listWidth - (width * 3 + outerPadding * 2)) / 2

            // Three columns: the first keeps the outer padding, the other two are shifted to share the rest
            when {
                // Example: listWidth 1080, width 300 and outer 40 give innerPadding 50 and a slack
                // of 360-40-300 = 20, so the middle column gets 30 and the third gets 20.
                position % 3 == 0 -> outRect.left = outerPadding
                (position + 1) % 3 == 0 -> outRect.left = innerPadding - (innerPadding - (listWidth / 3 - outerPadding - width))
                else -> outRect.left =  innerPadding - (listWidth / 3 - outerPadding - width)
            }
            if (position < 3) {
                outRect.top =  DimenUtils.scaleHeight(36)
            }
            outRect.bottom = DimenUtils.scaleHeight(20)
        }
    }

}
