/*
 * Binds one message row per BreakMsgEntity: avatar, nickname, VIP badge, auth badge, time and
 * content. These are the evaluation list's fields without its result icon or appeal button. Avatar
 * taps go to a BreakMsgListener set via setListener and are ignored while none is set.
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
 * 留刀消息列表
 */
class BreakMsgAdapter(context: Context, list: List<BreakMsgEntity>?, layoutId: Int) : CommonRecyclerAdapter<BreakMsgEntity>(context, list, layoutId) {

    interface BreakMsgListener {
        fun onAvatarClick(entity: BreakMsgEntity)
    }

    private var listener: BreakMsgListener? = null

    override fun convert(viewHolder: ItemViewHolder, item: BreakMsgEntity, position: Int) {
        // 头像
        viewHolder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.nickname)
        viewHolder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        val sex = item.sex
        val auth = item.album_auth
        // The auth badge needs both sex 2 and album_auth 1.
        viewHolder.setVisible(R.id.iv_real_auth, sex == 2 && auth == 1)
        viewHolder.setText(R.id.tv_msg_time, item.create_time)
        viewHolder.setText(R.id.tv_msg_content, item.content)

        // This is registered again on each bind, so a recycled row reports the item it now
        // displays.
        viewHolder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener {
            listener?.onAvatarClick(item)
        })
    }

    fun setListener(listener: BreakMsgListener) {
        this.listener = listener
    }
}
