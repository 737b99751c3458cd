/*
 * Spaces a two-column payment-type grid. Left-column items are pushed right, right-column items
 * are pulled left by a negative inset, and every item gets the same top gap.
 */
package com.garlavo.liudao.ui.wallet

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.ScreenAdapter

class PayTypeItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        val spanCount = 2
        position.apply {
            when {
                this % spanCount == 0 -> {
                    outRect.left = ScreenAdapter.adaptWidth(30)
                }
                else -> {
                    // A negative offset draws the item 20 adapted units closer to the left column.
                    outRect.left = -ScreenAdapter.adaptWidth(20)
                }
            }
            outRect.top = ScreenAdapter.adaptHeight(24)

        }
    }
}
