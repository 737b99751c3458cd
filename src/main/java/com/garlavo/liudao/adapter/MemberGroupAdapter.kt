/*
 * Binds membership plans to recycler rows showing duration, two prices, recommendation markers and
 * selection state. Two setters change state shared by every row: priceType chooses which price is
 * large and which is small, and continuous swaps show_amount for continue_show_amount in the
 * monthly figure. Neither setter triggers a rebind, so rows already on screen keep their old text
 * until they are bound again.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.MemberInfoEntity
import android.text.style.RelativeSizeSpan
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.base.ItemViewHolder

class MemberGroupAdapter(context: Context, list: ArrayList<MemberInfoEntity.MemberGroup>, layoutId: Int) : CommonRecyclerAdapter<MemberInfoEntity.MemberGroup>(context, list, layoutId) {

    private var priceType = 1 // 1 shows the full price first, otherwise the monthly price
    private var continuous: Boolean = false

    override fun convert(holder: ItemViewHolder, group: MemberInfoEntity.MemberGroup, position: Int) {
        // circle counts days: 90 shows "3个月", 45 shows "45天", and 0 counts as a multiple of 30,
        // giving "0个月".
        holder.setText(R.id.tv_member_circle, group.circle.let { if (it % 30 == 0) "${it / 30}个月" else "${it}天" })
        if (priceType == 1) {
            val price = SpannableString("${group.price.formatDecimal()}元")
            // Shrinks only the final "元" to 60% of the size, so "199元" keeps "199" at full size.
            price.setSpan(RelativeSizeSpan(0.6f), price.length - 1, price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.setText(R.id.tv_group_price, price)

            holder.setText(R.id.tv_month_price, "${if (continuous) group.continue_show_amount.formatDecimal() else group.show_amount.formatDecimal()}元/月")
        } else {
            val price = SpannableString("${if (continuous) group.continue_show_amount.formatDecimal() else group.show_amount.formatDecimal()}元/月")
            // The last three characters are "元/月", so the whole unit suffix is drawn at 60% of the
            // size.
            price.setSpan(RelativeSizeSpan(0.6f), price.length - 3, price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.setText(R.id.tv_group_price, price)

            holder.setText(R.id.tv_month_price, "${group.price.formatDecimal()}元")
        }
        holder.setVisible(R.id.iv_group_recommend, group.is_rec == 1)
        // A null or empty desc hides the text. The next line still writes "" so a reused row holds
        // no earlier plan's description.
        holder.setVisible(R.id.tv_group_recommend, group.desc?.isNotEmpty()?:false)
        holder.setText(R.id.tv_group_recommend, group.desc?:"")
        holder.setSelected(R.id.fl_member_group, group.isSelected)
    }

    fun setPriceType(type: Int) {
        priceType = type
    }

    fun setContinuous(continuous: Boolean) {
        this.continuous = continuous
    }

}
