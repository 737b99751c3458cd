/*
 * Builds a view for each user impression label showing its text and count, and cycles through five
 * background and text-color styles by position. getTitle supplies the label's label_id as a string
 * to the base list adapter. Views come only from getView, so styling depends on list position
 * alone, not on any field of the label.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.widget.BaseListAdapter

class UserImpressionAdapter2(context: Context, data: ArrayList<UserLabelEntity>, layoutId: Int) : BaseListAdapter<UserLabelEntity>(context, data, layoutId) {
    override fun getView(position: Int): View {

        // A new view is inflated with no parent on every call and none is reused, so each call
        // returns an independent view.
        val convertView = inflater.inflate(mLayoutId, null)
        val llImpressionDesc = convertView.findViewById<LinearLayout>(R.id.ll_impression_desc)
        val tvImpressionName = convertView.findViewById<TextView>(R.id.tv_impression_name)
        val tvImpressionNum = convertView.findViewById<TextView>(R.id.tv_impression_num)
        val item = getItem(position)
        tvImpressionName.text = item.label
        tvImpressionNum.text = item.num.toString()
        // Maps positions onto a repeating cycle of five styles: position 0 gives 1, position 3
        // gives 4, position 4 gives 0 and falls to the else branch, and position 5 gives 1 again.
        val i = (position + 1) % 5

        when (i){
            1-> {
                llImpressionDesc.setBackgroundResource(R.drawable.list_item_user_impression1)
                // Within each branch the name and count use the same color resource, paired with
                // that branch's background drawable.
                tvImpressionName.setTextColor(mContext.resources.getColor(R.color.user_impression_color1))
                tvImpressionNum.setTextColor(mContext.resources.getColor(R.color.user_impression_color1))
            }

            2-> {
                llImpressionDesc.setBackgroundResource(R.drawable.list_item_user_impression2)
                tvImpressionName.setTextColor(mContext.resources.getColor(R.color.user_impression_color2))
                tvImpressionNum.setTextColor(mContext.resources.getColor(R.color.user_impression_color2))
            }

            3-> {
                llImpressionDesc.setBackgroundResource(R.drawable.list_item_user_impression3)
                tvImpressionName.setTextColor(mContext.resources.getColor(R.color.user_impression_color3))
                tvImpressionNum.setTextColor(mContext.resources.getColor(R.color.user_impression_color3))
            }

            4-> {
                llImpressionDesc.setBackgroundResource(R.drawable.list_item_user_impression4)
                tvImpressionName.setTextColor(mContext.resources.getColor(R.color.user_impression_color4))
                tvImpressionNum.setTextColor(mContext.resources.getColor(R.color.user_impression_color4))
            }

            else->{
                // Reached when the remainder is 0, meaning positions 4, 9, 14 and so on.
                llImpressionDesc.setBackgroundResource(R.drawable.list_item_user_impression5)
                tvImpressionName.setTextColor(mContext.resources.getColor(R.color.user_impression_color5))
                tvImpressionNum.setTextColor(mContext.resources.getColor(R.color.user_impression_color5))
            }
        }

        return convertView
    }

    /**
     * Returns the numeric id as text, not the label's display text.
     */
    override fun getTitle(position: Int): String = getItem(position).label_id.toString()

}
