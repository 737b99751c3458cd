/*
 * Binds one notification row about activity on the user's posts. The row shows the sender's
 * details and badges, then either the comment text or a like message depending on sub_type, plus
 * the related picture. Avatar taps go to the OnAvatarClickListener given to setListener, and
 * nothing happens before one is set.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.DynamicMsgEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class DynamicMsgAdapter(context: Context, list: List<DynamicMsgEntity>?, layoutId: Int) : CommonRecyclerAdapter<DynamicMsgEntity>(context, list, layoutId) {

    private var listener: OnAvatarClickListener? = null

    fun setListener(listener: OnAvatarClickListener) {
        this.listener = listener
    }


    fun bindDynamicMsg(viewHolder: ItemViewHolder, item: DynamicMsgEntity, position: Int) {
        viewHolder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, item.nickname)
        viewHolder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        // The real-auth badge needs both sex 2 and album_auth 1.
        viewHolder.setVisible(R.id.iv_real_auth, item.sex == 2 && item.album_auth == 1)
        viewHolder.setVisible(R.id.iv_author_tag, item.is_author == 1)
        viewHolder.setVisible(R.id.tv_private_comment, item.privacy_type == 2)
        val city = item.city
        // The city view is hidden when the city is null or empty.
        viewHolder.setVisible(R.id.tv_user_city, city != null && city.length > 0)
        viewHolder.setText(R.id.tv_user_city, "${item.city} · ")
        viewHolder.setText(R.id.tv_publish_time, item.create_time)

        val subType = item.sub_type
        // A sub_type of 1 shows the content text, 2 to 4 show the like text instead, and any other
        // value hides both.
        viewHolder.setVisible(R.id.tv_dynamic_content, subType == 1)
        viewHolder.setText(R.id.tv_dynamic_content, item.content)
        viewHolder.setVisible(R.id.tv_dynamic_like, subType in 2..4)
        // Only 3 and 4 have their own wording; 2 and any other value fall back to the bubble text.
        // For example, sub_type 4 gives the video message.
        val likeType = when(subType) {                   // 2.动态点赞 3.照片点赞 4.视频点赞
            3 -> "赞了你的照片"
            4 -> "赞了你的视频"
            else -> "赞了你的冒泡"
        }
        viewHolder.setText(R.id.tv_dynamic_like, likeType)
        viewHolder.setImage(R.id.iv_dynamic_image, item.related_pic, R.drawable.list_item_place_photo, 4)
        viewHolder.setVisible(R.id.iv_video_play, item.source_type == 2) // 2.视频动态
        viewHolder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener {
            listener?.onAvatarClick(item)
        })
    }

    override fun convert(viewHolder: ItemViewHolder, o: DynamicMsgEntity, position: Int) {
        val msg = o
        bindDynamicMsg(viewHolder, msg, position)
    }

    interface OnAvatarClickListener {
        fun onAvatarClick(item: DynamicMsgEntity)
    }
}
