/*
 * Each getView call inflates a new view from layoutId and sets tv_topic_name to the item's name;
 * views are not reused between calls.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.widget.BaseListAdapter

/**
 * The topic tags of a feed item, one label per topic, titled by the topic's id.
 */
class TopicTagAdapter(context: Context, data: List<TopicListEntity>, layoutId: Int) : BaseListAdapter<TopicListEntity>(context, data, layoutId) {
    override fun getView(position: Int): View {
        // With a null root, the layout_ attributes on the item's root view are not applied until a
        // parent adds the view.
        val view = inflater.inflate(layoutId, null)
        view.findViewById<TextView>(R.id.tv_topic_name).text = getItem(position).name
        return view
    }

    override fun getTitle(position: Int): String? = getItem(position).topic_id
}
