/*
 * Binds style options to list rows: the name goes into one text view whose selected state follows
 * isSelected.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.StyleListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class StyleAdapter(context: Context, data: ArrayList<StyleListEntity>, layoutId: Int) : CommonRecyclerAdapter<StyleListEntity>(context, data, layoutId) {


    override fun convert(viewHolder: ItemViewHolder, entity: StyleListEntity, position: Int) {
        // Set on every bind, so a reused row shows only this style's selection.
        viewHolder.setSelected(R.id.tv_style_name, entity.isSelected)
        viewHolder.setText(R.id.tv_style_name, entity.name)
    }
}
