/*
 * Renders user labels for BaseListAdapter, inflating one view per call that shows the label text.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.BaseListAdapter
import java.util.ArrayList

/**
 * 用户标签选中布局
 */
class UserLabelAdapter(context: Context, data: ArrayList<UserLabelEntity>, layoutId: Int) : BaseListAdapter<UserLabelEntity>(context, data, layoutId) {
    override fun getView(i: Int): View {
        val view = inflater.inflate(layoutId, null)
        val tvLabelName = view.findViewById<TextView>(R.id.tv_label_name)
        tvLabelName.text = getItem(i).label
        return view
    }

    override fun getTitle(i: Int): String? {
        // The title is the label_id as text, not the label shown in the view.
        return getItem(i).label_id.toString()
    }
}
