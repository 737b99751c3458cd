/*
 * Spaces a three-column recharge grid using the item's fixed width and the screen width. The outer
 * columns get the margin as a left offset, and the middle column gets whatever spare width
 * remains. The first row has a larger top gap than the rows below it.
 */
package com.garlavo.liudao.ui.wallet

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.ScreenAdapter

class RechargeGroupItemDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemWidth = view.layoutParams.width
        // Offsets are set only for a positive fixed width. Any non-positive width, such as the
        // negative MATCH_PARENT and WRAP_CONTENT constants, leaves the item without offsets.
        itemWidth.takeIf { it > 0 }?.apply {
            val position = parent.getChildLayoutPosition(view)
            val spanCount = 3
            val margin = ScreenAdapter.adaptWidth(30)
            val margins = margin * (spanCount - 1)
            val itemsWidths = itemWidth * spanCount
            // space left once the items and margins are laid out, split between the two gaps
            val extend = (screenWidth - (itemsWidths + margins))/2
            position.apply {
                when {
                    this % spanCount == 0 -> {
                        outRect.left = margin
                    }
                    (this + 1) % spanCount == 0 -> {
                        // This reduces to screenWidth/3 - margin - itemWidth. For example, with
                        // screenWidth 1080, itemWidth 300 and margin 30, the result is 360 - 30 -
                        // 300 = 30.
                        outRect.left = extend - (extend - (screenWidth/spanCount - margin - itemWidth))
                    }
                    else -> {
                        // Continuing that example, extend is (1080 - (900 + 60)) / 2 = 60, so the
                        // left offset is 60 - 30 = 30.
                        outRect.left = extend - (screenWidth/spanCount - margin - itemWidth)
                    }
                }
                // Positions 0 to 2 form the first row and get the larger top gap.
                if (position < spanCount) {
                    outRect.top = ScreenAdapter.adaptHeight(40)
                } else {
                    outRect.top = ScreenAdapter.adaptHeight(24)
                }

            }
        }
    }
}
