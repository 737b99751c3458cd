/*
 * Feeds user labels into a BaseListAdapter, giving each position its label_id as a title string
 * and a freshly inflated view showing the label text.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.BaseListAdapter

class UserLabelAdapter2(context: Context, data: ArrayList<UserLabelEntity>, layoutId: Int)
    : BaseListAdapter<UserLabelEntity>(context, data, layoutId) {

    override fun getTitle(position: Int): String {
        return getItem(position).label_id.toString()
    }

    override fun getView(position: Int): View {
        // A new view is inflated on every call with no parent, so nothing is reused between
        // positions.
        val itemView = inflater.inflate(layoutId, null)
        itemView.findViewById<TextView>(R.id.tv_label_name).apply {
            text = getItem(position).label
        }
        return itemView
    }

}
