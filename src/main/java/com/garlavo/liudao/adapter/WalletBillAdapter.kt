/*
 * Binds wallet bill rows with avatar, remark, time and an amount whose currency unit is drawn
 * smaller, and passes avatar taps to an optional listener.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.WalletBillEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class WalletBillAdapter(context: Context, list: ArrayList<WalletBillEntity>?, layoutResId: Int) : CommonRecyclerAdapter<WalletBillEntity>(context, list, layoutResId) {
    /**
     * 货币单位
     */
    var currencyType = 1

    private var listener: BillClickListener? = null

    fun setOnBillClickListener(listener: BillClickListener) {
        this.listener = listener
    }

    override fun convert(viewHolder: ItemViewHolder, item: WalletBillEntity, position: Int) {
        viewHolder.loadImage(R.id.iv_bill_avatar, item.headimg, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_bill_title, item.remark)
        viewHolder.setText(R.id.tv_bill_time, item.create_time)
        // A currencyType of 1 appends the two-character coin unit and any other value appends the
        // one-character yuan unit, so a change of 50 with type 1 gives a text of length 4.
        val ss = SpannableString(item.change.toString() + "" + (if (currencyType == 1) "金币" else "元"))
        // Subtracting the unit length makes the span cover only the unit: for length 4 and type 1
        // it runs from 2 to 4 at 0.6 size.
        ss.setSpan(RelativeSizeSpan(0.6f), ss.length - (if (currencyType == 1) 2 else 1), ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Only rows whose cg_type is 1 get the checked state.
        viewHolder.setChecked(R.id.tv_bill_money, item.cg_type == 1)
        viewHolder.setText(R.id.tv_bill_money, ss)
        // Taps are ignored while no listener is set.
        viewHolder.setOnClickListener(R.id.iv_bill_avatar, View.OnClickListener { if (null != listener) listener!!.onBillClick(item) })
    }

    interface BillClickListener {
        fun onBillClick(item: WalletBillEntity)
    }

}
