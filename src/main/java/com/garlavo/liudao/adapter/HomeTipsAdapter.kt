/*
 * Supplies the marquee with one row per home tip, binding each tip's text into the row's title
 * view.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.HomeTipsEntity
import com.garlavo.liudao.widget.marqueelayout.MarqueeAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import java.util.ArrayList

class HomeTipsAdapter(context: Context, data: ArrayList<HomeTipsEntity>, @LayoutRes layoutId: Int)
    : MarqueeAdapter<HomeTipsEntity>(context, data, layoutId) {

    override fun bindItem(viewHolder: ItemViewHolder, item: HomeTipsEntity, position: Int) {
        viewHolder.setText(R.id.tv_tips_title, item.text)
    }
}
