/*
 * Binds impression messages: the avatar, the time, a flow of impression labels and an appeal line
 * whose text and click handling depend on the item's status. Avatar and appeal taps go to the
 * listener set through setListener; without one, they do nothing.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.ImpressMsgEntity
import com.garlavo.liudao.widget.AutoFlowLayout
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class ImpressMsgAdapter(context: Context, data: MutableList<ImpressMsgEntity>, layoutId: Int) :
        CommonRecyclerAdapter<ImpressMsgEntity>(context, data, layoutId) {

    override fun convert(holder: ItemViewHolder, item: ImpressMsgEntity, position: Int) {
        holder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_msg_time, item.create_time)

        val labels = item.labels
        val flAutoFlow = holder.getView<AutoFlowLayout<String>>(R.id.fl_user_impression)
        // Cleared first because a recycled holder still holds the previous item's labels.
        flAutoFlow.clear()
        if (labels != null && labels.isNotEmpty()) {
            flAutoFlow.visibility = View.VISIBLE
            flAutoFlow.setAdapter(ImpressLabelAdapter(mContext, labels, R.layout.list_item_impression_label))
        } else {
            // INVISIBLE rather than GONE keeps the row's space when there are no labels.
            flAutoFlow.visibility = View.INVISIBLE
        }

        val status = item.status
        var appealText: CharSequence = "若遇恶意评论，点此申诉"
        // Status 1, 2 and 3 give the pending, succeeded and failed appeal messages; any other
        // value keeps the default invitation to appeal.
        when (status) {
            1 -> appealText = "已申诉，待核查"
            2 -> appealText = "申诉成功，评论已撤销"
            3 -> appealText = "申诉失败"
            else -> run {
                // The default text is 11 characters long, so the span covers 7 to 11, the
                // tap-here-to-appeal part, in blue.
                val builder = SpannableStringBuilder(appealText)
                // highlight the last four characters as the clickable hint
                builder.setSpan(CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(4, 141, 224))),
                        builder.length - 4, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                appealText = builder
            }
        }
        holder.setText(R.id.tv_appeal_status, appealText)
        holder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener { listener?.onAvatarClick(item) })
        holder.setOnClickListener(R.id.tv_appeal_status, View.OnClickListener {
            // Only a pending appeal (status 1) ignores taps; status 2, status 3 and the default
            // still reach onAppealClick.
            if (status != 1) {
                listener?.onAppealClick(item)
            }
        })
    }

    private var listener: ImpressMsgListener? = null

    fun setListener(listener: ImpressMsgListener) {
        this.listener = listener
    }

    interface ImpressMsgListener {
        fun onAvatarClick(item: ImpressMsgEntity)

        fun onAppealClick(item: ImpressMsgEntity)
    }
}
