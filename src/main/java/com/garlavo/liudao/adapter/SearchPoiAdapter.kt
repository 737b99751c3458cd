/*
 * Lists place search results, colouring the first occurrence of keyword in each name with the
 * primary colour and showing the detail text below.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.SearchPoiEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class SearchPoiAdapter(context: Context, data: ArrayList<SearchPoiEntity>, layoutId: Int) : CommonRecyclerAdapter<SearchPoiEntity>(context, data, layoutId) {

    /**
     * 关键字
     */
    var keyword = ""

    override fun convert(viewHolder: ItemViewHolder, entity: SearchPoiEntity, position: Int) {
        val tvAddressName = viewHolder.getView(R.id.tv_address_name) as TextView
        // A null name becomes an empty title, so the row shows blank.
        val title = entity.name ?: ""
        // 高亮显示名称中的关键字
        if (title.contains(keyword)) {
            val style = SpannableStringBuilder(title)
            val foregroundColorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary))
            style.setSpan(foregroundColorSpan, title.indexOf(keyword), title.indexOf(keyword) + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tvAddressName.text = style
        } else {
            tvAddressName.text = title
        }

        viewHolder.setText(R.id.tv_address_detail, entity.detail)
    }
}
