/*
 * Shows topics as rows with a name and a bubble count. The typed list is passed to the base
 * adapter as List<Any>, and convert casts each item back to TopicListEntity.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TopicListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class TopicListAdapter(context: Context, data: ArrayList<TopicListEntity>, layoutId: Int)
    : CommonRecyclerAdapter<Any>(context, data as List<Any>, layoutId) {

    fun bindTopic(viewHolder: ItemViewHolder, entity: TopicListEntity, position: Int) {
        viewHolder.setText(R.id.tv_topic_name, entity.name)
        // A bubble_num of 12 shows as "12条冒泡".
        viewHolder.setText(R.id.tv_dynamic_count, "${entity.bubble_num}条冒泡")
    }

    override fun convert(viewHolder: ItemViewHolder, o: Any, position: Int) {
        bindTopic(viewHolder, o as TopicListEntity, position)
    }
}
