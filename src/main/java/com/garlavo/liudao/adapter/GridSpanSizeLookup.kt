package com.garlavo.liudao.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

class GridSpanSizeLookup(val view: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // Six-column grid: three items per row, two per row, or a single full-width item
        val itemCount = view.adapter?.itemCount ?: 0
        // The span depends only on the item count, never on position, so every item is the same
        // width; a missing adapter counts as zero.
        return when {
            itemCount >= 3 -> 2
            itemCount == 2 -> 3
            else -> 6
        }

    }
}
