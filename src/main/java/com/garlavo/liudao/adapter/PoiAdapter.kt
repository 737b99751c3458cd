/*
 * Binds place search results into recycler rows, filling name and detail text and showing a check
 * icon only where the entity's selection flag is set.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class PoiAdapter(context: Context, data: ArrayList<SearchPoiEntity>, layoutRes: Int)
    : CommonRecyclerAdapter<SearchPoiEntity>(context, data, layoutRes) {

    override fun convert(holder: ItemViewHolder, item: SearchPoiEntity, position: Int) {
        holder.setText(R.id.tv_address_name, item.name)
        holder.setText(R.id.tv_address_detail, item.detail)
        // The check icon follows the entity's own flag, so changing a selection means updating
        // isSelected and rebinding the row.
        holder.setVisible(R.id.iv_image_check, item.isSelected)
    }

}
