/*
 * Renders each label entity as a newly inflated view that shows its name, and returns the label's
 * numeric id as the item's title string.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.LabelListEntity
import com.garlavo.liudao.widget.BaseListAdapter

class LabelListAdapter(context: Context, data: ArrayList<LabelListEntity>, layoutId: Int) : BaseListAdapter<LabelListEntity>(context, data, layoutId) {
    override fun getView(position: Int): View {
        // Each call inflates a new view with no parent and reuses no earlier view.
        val convertView = inflater.inflate(layoutId, null)

        val name = convertView.findViewById<TextView>(R.id.tv_label_name)
        name.text = getItem(position).name

        return convertView
    }

    /**
     * The title is the id as decimal text, so label_id 12 gives "12".
     */
    override fun getTitle(position: Int): String {
        return getItem(position).label_id.toString()
    }
}
