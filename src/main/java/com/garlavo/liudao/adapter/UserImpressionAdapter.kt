/*
 * Renders a user's impression labels as newly inflated views showing the label and its percentage.
 * Each view takes one of five color styles chosen from its position, and getTitle returns the
 * label id as text.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.BaseListAdapter

class UserImpressionAdapter(context: Context, data: ArrayList<UserLabelEntity>, layoutId: Int) : BaseListAdapter<UserLabelEntity>(context, data, layoutId) {

    override fun getView(position: Int): View {
        // Inflates a new view on every call, with no parent and no reuse.
        val convertView = inflater.inflate(layoutId, null)

        val tvName = convertView.findViewById<TextView>(R.id.tv_impression_name)
        val tvPercent = convertView.findViewById<TextView>(R.id.tv_impression_percent)

        val item = getItem(position)
        tvName.text = item.label
        // The escaped \$ keeps Kotlin from reading a template, and %% prints a literal percent
        // sign, so percent 35 gives "35%".
        tvPercent.text = String.format("%1\$s%%", item.percent)

        // Cycle through five background and text color styles
        when ((position + 1) % 5) {
            // Position 0 gives (0+1)%5 = 1 and style 1; position 5 gives 6%5 = 1 again.
            1 -> {
                tvName.setBackgroundResource(R.drawable.list_item_user_impression1)
                // The label and its percentage always share one color within a style.
                tvName.setTextColor(context.resources.getColor(R.color.user_impression_color1))
                tvPercent.setTextColor(context.resources.getColor(R.color.user_impression_color1))
            }
            2 -> {
                tvName.setBackgroundResource(R.drawable.list_item_user_impression2)
                tvName.setTextColor(context.resources.getColor(R.color.user_impression_color2))
                tvPercent.setTextColor(context.resources.getColor(R.color.user_impression_color2))
            }
            3 -> {
                tvName.setBackgroundResource(R.drawable.list_item_user_impression3)
                tvName.setTextColor(context.resources.getColor(R.color.user_impression_color3))
                tvPercent.setTextColor(context.resources.getColor(R.color.user_impression_color3))
            }
            4 -> {
                tvName.setBackgroundResource(R.drawable.list_item_user_impression4)
                tvName.setTextColor(context.resources.getColor(R.color.user_impression_color4))
                tvPercent.setTextColor(context.resources.getColor(R.color.user_impression_color4))
            }
            else -> {
                // Reached when (position + 1) % 5 is 0, which means positions 4, 9, 14 and so on.
                tvName.setBackgroundResource(R.drawable.list_item_user_impression5)
                tvName.setTextColor(context.resources.getColor(R.color.user_impression_color5))
                tvPercent.setTextColor(context.resources.getColor(R.color.user_impression_color5))
            }
        }

        return convertView
    }

    /**
     * Gives the same id-as-text title as LabelListAdapter, with label_id 7 giving "7".
     */
    override fun getTitle(position: Int): String {
        return getItem(position).label_id.toString()
    }
}
