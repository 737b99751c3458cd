/*
 * Sets only the left and right insets of grid items, and picks the gaps from the adapter's total
 * item count rather than from the item's position alone.
 */
package com.garlavo.liudao.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.ScreenAdapter

class GridSpacingDecoration() : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildLayoutPosition(view)
        // The base gap is 10 scaled by ScreenAdapter; with three or more items, every item gets
        // 0.8 of it on both sides.
        val width = ScreenAdapter.adaptWidth(10)
        val itemCount = parent.adapter?.itemCount ?: 0
        when {
            itemCount >= 3 -> {
                rect.left = (width * 0.8f).toInt()
                rect.right = (width * 0.8f).toInt()
            }
            // With two items, the even-position item pads its right and the odd one pads its left,
            // so the gap appears only between them; one item or none gets no padding.
            itemCount == 2 -> when (itemPosition % 2) {
                0 -> rect.right = width
                else -> rect.left = width
            }
            else -> {
                rect.left = 0
                rect.right = 0
            }
        }
    }
}
