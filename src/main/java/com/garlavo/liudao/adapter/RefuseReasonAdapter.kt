/*
 * Shows refusal reasons as checkable text rows whose checked state comes from each reason's
 * isSelected flag, so selection lives in the data list and a change shows only after the row is
 * rebound.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class RefuseReasonAdapter(context: Context, data: ArrayList<TeamP2PListEntity.RefuseReason>, layoutId: Int)
    : CommonRecyclerAdapter<TeamP2PListEntity.RefuseReason>(context, data, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, t: TeamP2PListEntity.RefuseReason, position: Int) {
        viewHolder.setChecked(R.id.tv_reason_title, t.isSelected)
        viewHolder.setText(R.id.tv_reason_title, t.text)
    }

}
