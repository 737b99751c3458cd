/*
 * Gives each cell of a three-column grid a scaled top gap and a left inset chosen by its column
 * and by whether its row is even or odd.
 */
package com.garlavo.liudao.ui.person

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.ScreenAdapter

class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)

        // Example: row 0 (positions 0, 1, 2) gets left insets of 108, 62 and 16, and row 1
        // (positions 3, 4, 5) gets 48, 2 and -44.
        if (position % 3 == 0) {
            outRect.left = if (position / 3 % 2 == 0) ScreenAdapter.adaptWidth(108) else ScreenAdapter.adaptWidth(48)
        } else if ((position + 1) % 3 == 0) {
            outRect.left = if ((position + 1) / 3 % 2 == 0) ScreenAdapter.adaptWidth(-44) else ScreenAdapter.adaptWidth(16)

        } else {
            outRect.left = if ((position + 2) / 3 % 2 == 0) ScreenAdapter.adaptWidth(2) else ScreenAdapter.adaptWidth(62)
        }

        outRect.top = ScreenAdapter.adaptHeight(44)
    }

}
