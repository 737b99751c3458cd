/*
 * Supplies topic views and titles to BaseListAdapter: each view shows the topic name, and each
 * title is the topic's id.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.widget.BaseListAdapter

class TopicAdapter : BaseListAdapter<TopicListEntity> {

    constructor(context: Context, data: ArrayList<TopicListEntity>, layoutId: Int) : super(context, data, layoutId)

    override fun getView(position: Int): View {
        // Inflates a new view with no parent on every call, so views are never reused between
        // positions.
        val view = inflater.inflate(layoutId, null)
        val nameText = view.findViewById<TextView>(R.id.tv_topic_name)
        nameText.text = getItem(position).name
        return view
    }

    override fun getTitle(position: Int): String {
        // A null topic_id gives an empty title.
        return getItem(position).topic_id ?: ""
    }
}
