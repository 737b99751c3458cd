package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.WithdrawBillEntity
import com.renvafen.a.a.a_2
import com.renvafen.a.a.a.c

/**
 * description: 提现账单
 */

class WithdrawBillAdapter(context: Context, list: ArrayList<WithdrawBillEntity>?, layoutResId: Int) : a_2<WithdrawBillEntity>(context, list, layoutResId) {

    override fun ʻ(viewHolder: c, item: WithdrawBillEntity, position: Int) {
        viewHolder.ʻ(R.id.tv_bill_title, item.title)
        viewHolder.ʻ(R.id.tv_bill_time, item.create_time)
        val status = item.status
        // Only status 1 passes true here.
        viewHolder.ʼ(R.id.tv_bill_status, status == 1)
        // Any status other than 1 or 2, including unknown values, shows 审核中.
        viewHolder.ʻ(R.id.tv_bill_status, when (status) {
            1 -> "已成功"
            2 -> "已拒绝"
            else -> "审核中"
        })
    }
}
