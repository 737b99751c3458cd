/*
 * Binds one evaluation message per BreakMsgEntity row: avatar, name, VIP and auth badges, time and
 * text, plus a result icon chosen from sub_type. Taps on the avatar and on the appeal button go to
 * an optional BreakEvaluateListener set through setListener, and they are ignored until one is
 * set.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.BreakMsgEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

/**
 *
 * 留刀评价消息列表
 */
class BreakEvaluateAdapter(context: Context, list: List<BreakMsgEntity>?, layoutId: Int) : CommonRecyclerAdapter<BreakMsgEntity>(context, list, layoutId) {

    interface BreakEvaluateListener {
        fun onAvatarClick(entity: BreakMsgEntity)
        fun onAppealClick(entity: BreakMsgEntity)
    }

    private var listener: BreakEvaluateListener? = null

    override fun convert(viewHolder: ItemViewHolder, item: BreakMsgEntity, position: Int) {
        // 头像
        viewHolder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.nickname)
        viewHolder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        val sex = item.sex
        val auth = item.album_auth
        // The auth badge needs both sex 2 and album_auth 1; either alone hides it.
        viewHolder.setVisible(R.id.iv_real_auth, sex == 2 && auth == 1)
        viewHolder.setText(R.id.tv_msg_time, item.create_time)
        viewHolder.setText(R.id.tv_msg_content, item.content)
        // 结果标识
        val subType = item.sub_type
        // sub_type 18, 19 and 20 pick the good, normal and ungood icons; any other value, such as
        // 0, falls back to list_like_dark2.
        val statusDrawable = when (subType) {
            18 -> R.drawable.ic_submit_evaluate_good
            19 -> R.drawable.ic_submit_evaluate_normal
            20 -> R.drawable.ic_submit_evaluate_ungood
            else -> R.drawable.list_like_dark2
        }
        viewHolder.setImageResource(R.id.iv_submit_status, statusDrawable)
        // The appeal button appears only for sub_type 20, the same case that gets the ungood icon.
        viewHolder.setVisible(R.id.tv_submit_appeal, subType == 20)

        // Listeners are set again on every bind, so a recycled row reports the item it shows now.
        viewHolder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener {
            listener?.onAvatarClick(item)
        })
        viewHolder.setOnClickListener(R.id.tv_submit_appeal, View.OnClickListener {
            listener?.onAppealClick(item)
        })
    }

    fun setListener(listener: BreakEvaluateListener) {
        this.listener = listener
    }
}
