/*
 * Shows coin amounts to pick from; each row's enabled state compares its money with selectedMoney,
 * and its selected state follows the entity's isSelected flag.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.BreakRewardEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

/**
 *
 * 留刀奖金列表
 */
class BreakRewardAdapter(context: Context, data: List<BreakRewardEntity>, layoutId: Int) : CommonRecyclerAdapter<BreakRewardEntity>(context, data, layoutId) {

    var selectedMoney = 0.0

    override fun convert(viewHolder: ItemViewHolder, item: BreakRewardEntity, position: Int) {
        val money = item.money
        // Only amounts strictly above selectedMoney are enabled: with 50.0, a 50 row is disabled
        // and a 100 row is enabled. A change to selectedMoney shows only after rows are bound
        // again.
        viewHolder.setEnabled(R.id.tv_reward_money, money > selectedMoney)
        viewHolder.setSelected(R.id.tv_reward_money, item.isSelected)
        viewHolder.setText(R.id.tv_reward_money, formatDecimal(item.money) + "金币")
    }

}
