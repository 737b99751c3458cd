/*
 * Lists plain strings as checkable rows whose checked state is read by position from a boolean
 * array.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class SingleChoiceAdapter(context: Context, data: ArrayList<String>, layoutId: Int)
    : CommonRecyclerAdapter<String>(context, data, layoutId) {

    var selectedIndex = 0

    /**
     * Indexed by row position, and its length is fixed to the list size at construction.
     */
    val checkedStates = BooleanArray(data.size)

    override fun convert(viewHolder: ItemViewHolder, t: String, position: Int) {
        viewHolder.setChecked(R.id.tv_reason_title, checkedStates[position])
        viewHolder.setText(R.id.tv_reason_title, t)
    }

}
