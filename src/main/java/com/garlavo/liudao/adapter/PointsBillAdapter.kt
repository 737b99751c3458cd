/*
 * Fills each points-ledger row with its remark, creation time and change amount, using cg_type to
 * pick both the amount view's checked styling and a leading plus sign.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.PointsBillEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class PointsBillAdapter(context: Context, list: ArrayList<PointsBillEntity>?, layoutId: Int) :
        CommonRecyclerAdapter<PointsBillEntity>(context, list, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, t: PointsBillEntity, position: Int) {
        viewHolder.setText(R.id.tv_bill_title, t.remark)
        viewHolder.setText(R.id.tv_bill_time, t.create_time)
        // cg_type 1 marks a gain: a change of 50 shows as "+50" with the view checked; any other
        // value shows the change as given, unchecked.
        val cgType = t.cg_type
        viewHolder.setChecked(R.id.tv_bill_money, (cgType == 1))
        viewHolder.setText(R.id.tv_bill_money, if (cgType == 1) "+${t.change}" else t.change)
    }

}
