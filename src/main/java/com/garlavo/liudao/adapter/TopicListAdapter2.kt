/*
 * Builds topic views for BaseListAdapter: each shows the topic name, its delete icon hands the
 * topic to the setAction callback, and getTitle gives the topic id.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TopicListEntity
import com.garlavo.liudao.widget.BaseListAdapter
import java.util.ArrayList

/**
 * 话题列表布局
 */
class TopicListAdapter2(context: Context, data: ArrayList<TopicListEntity>, layoutId: Int) :
    BaseListAdapter<TopicListEntity>(context, data, layoutId) {

    private var action: ((TopicListEntity) -> Unit)? = null

    override fun getView(i: Int): View {
        // A fresh view is inflated on every call with no parent, so nothing is reused between
        // items.
        val view = inflater.inflate(layoutId, null)
        val tvTopicName = view.findViewById<TextView>(R.id.tv_topic_name)
        val item = getItem(i)
        tvTopicName.text = item.name
        val ivCheckDelete = view.findViewById<ImageView>(R.id.iv_check_delete)
        ivCheckDelete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Ignored until setAction has been called.
                action?.invoke(item)
            }
        })
        return view
    }

    override fun getTitle(i: Int): String? {
        // A null topic_id becomes an empty string, so no null is returned despite the nullable
        // type.
        return getItem(i).topic_id ?: ""
    }

    fun setAction(action: ((TopicListEntity) -> Unit)) {
        this.action = action
    }

}
