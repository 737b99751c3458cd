/*
 * Binds education options to list rows, showing each option's name in one text view whose selected
 * state follows the entity's isSelected flag.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.EducationListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class EducationAdapter(context: Context, data: ArrayList<EducationListEntity>, layoutId: Int) : CommonRecyclerAdapter<EducationListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, entity: EducationListEntity, position: Int) {
        // Set on every bind, true or false, so a reused row drops a previous item's highlight.
        viewHolder.setSelected(R.id.tv_user_edu, entity.isSelected)
        viewHolder.setText(R.id.tv_user_edu, entity.name)
    }
}
