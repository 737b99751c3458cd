package com.garlavo.liudao.adapter

import android.view.View
import com.renvafen.adapter.recycler.base.ItemViewHolder

/**
 * Forwards a click to the item view of the given holder.
 */
class HolderClickDelegate(private val holder: ItemViewHolder) : View.OnClickListener {
    /**
     * Routes a tap on the inner list to the outer item's own click handling.
     */
    override fun onClick(v: View?) {
        holder.getConvertView().performClick()
    }
}
