/*
 * Binds withdrawal bill rows, showing the title, the creation time and a status label derived from
 * the status code.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.WithdrawBillEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

/**
 * description: 提现账单
 */

class WithdrawBillAdapter(context: Context, list: ArrayList<WithdrawBillEntity>?, layoutResId: Int) : CommonRecyclerAdapter<WithdrawBillEntity>(context, list, layoutResId) {

    override fun convert(viewHolder: ItemViewHolder, item: WithdrawBillEntity, position: Int) {
        viewHolder.setText(R.id.tv_bill_title, item.title)
        viewHolder.setText(R.id.tv_bill_time, item.create_time)
        val status = item.status
        // Only status 1, the success case, sets the checked state. Status 2 shows the rejected
        // label, and every other value, including unknown codes, shows the under-review label.
        viewHolder.setChecked(R.id.tv_bill_status, status == 1)
        viewHolder.setText(R.id.tv_bill_status, when (status) {
            1 -> "已成功"
            2 -> "已拒绝"
            else -> "审核中"
        })
    }
}
