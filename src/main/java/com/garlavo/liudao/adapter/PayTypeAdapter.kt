/*
 * Binds each payment-type entry into a recycler row, filling its logo, name and check mark from
 * the entry, with the row's selected state following the entry's isSelected flag.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.PayTypeEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class PayTypeAdapter(context: Context, list: ArrayList<PayTypeEntity>?, layoutId: Int) :
        CommonRecyclerAdapter<PayTypeEntity>(context, list, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, t: PayTypeEntity, position: Int) {
        val payTypeLayout = viewHolder.getConvertView()
        // Selection shows both as the root view's selected state and as the check icon's
        // visibility, both read from the same flag.
        payTypeLayout.isSelected = t.isSelected
        viewHolder.loadImage(R.id.iv_pay_type, t.logo, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_pay_type, t.name)
        viewHolder.setVisible(R.id.iv_image_check, t.isSelected)
    }

}
