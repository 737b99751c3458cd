/*
 * Binds system notification rows: sender avatar, name, time, title and body, plus an optional
 * image and link title.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.SystemMsgEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.holder.ItemViewHolder

/**
 * @description 系统通知
 */
class SystemMsgAdapter(context: Context, list: MutableList<SystemMsgEntity>?, layoutResId: Int)
    : CommonRecyclerAdapter<SystemMsgEntity>(context, list, layoutResId) {
    fun bindMessage(viewHolder: ItemViewHolder, entity: SystemMsgEntity, position: Int) {
        viewHolder.apply {
            loadImage(R.id.iv_user_avatar, entity.headImage, R.drawable.ic_user_avatar_default)
            setText(R.id.tv_user_name, entity.nickname)
            setText(R.id.tv_msg_time, entity.create_time)
            setText(R.id.tv_msg_title, entity.title)
            // The image view is hidden when image is null or empty, yet loadImage still runs for
            // it with the placeholder.
            setVisible(R.id.iv_msg_image, !entity.image.isNullOrEmpty())
            val image = entity.image
            loadImage(R.id.iv_msg_image, image, R.drawable.list_item_place_photo, 8)
            setText(R.id.tv_msg_content, entity.content)
            // The link title row appears only when link_title has text.
            setVisible(R.id.tv_link_title, !entity.link_title.isNullOrEmpty())
            setText(R.id.tv_link_title, entity.link_title)
        }
    }

    override fun convert(viewHolder: ItemViewHolder?, item: SystemMsgEntity?, position: Int) {
        // A null holder or null item throws here.
        bindMessage(viewHolder!!, item as SystemMsgEntity, position)
    }
}
