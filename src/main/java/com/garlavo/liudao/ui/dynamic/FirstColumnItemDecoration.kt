package com.garlavo.liudao.ui.dynamic

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.utils.DimenUtils

/**
 * Sets only the left offset; top, right and bottom stay as passed in.
 */
class FirstColumnItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        val space = DimenUtils.scaleWidth(40)
        // Full space before the first item, a smaller gap between the following ones
        outRect.left = if (position != 0) (space * 0.6f).toInt() else space
    }

}
