/*
 * Binds recharge packages into selectable rows. The root view's selected state and the check icon
 * both follow isSelected. The coin amount is formatted by formatDecimal, and the price by
 * formatTwoDecimals behind a yen sign. The adapter only reads isSelected and never changes it, so
 * moving the highlight means updating the flags in the list and rebinding.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.formatTwoDecimals
import com.garlavo.liudao.model.entity.WalletInfoEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class RechargeGroupAdapter(context: Context, list: ArrayList<WalletInfoEntity.RechargeGroup>?, layoutId: Int) :
        CommonRecyclerAdapter<WalletInfoEntity.RechargeGroup>(context, list, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, t: WalletInfoEntity.RechargeGroup, position: Int) {
        val checkLayout = viewHolder.getConvertView()
        checkLayout.isSelected = t.isSelected
        viewHolder.setText(R.id.tv_recharge_coin, formatDecimal(t.balance))
        viewHolder.setText(R.id.tv_recharge_money, "¥ ${t.price.formatTwoDecimals()}")
        viewHolder.setVisible(R.id.iv_image_check, t.isSelected)
    }

}
