/*
 * Draws a vertical list of authentication states, each with a type icon, a coloured label, a
 * remark and an optional media thumbnail. The list is joined by connector lines whose ends are
 * trimmed at the first and last rows. The entity's type code drives the icon, colour and label
 * together, and showVideo and type decide whether the media image appears.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter

class AuthStatusAdapter(context: Context, data: ArrayList<AuthStatusEntity>, layoutId: Int)
    : CommonRecyclerAdapter<AuthStatusEntity>(context, data, layoutId) {
    override fun convert(holder: ItemViewHolder, entity: AuthStatusEntity, position: Int) {

        // Hiding the top line on the first row and the bottom line on the last row makes the
        // connector start and end at the list edges. For example, with three items, position 0
        // hides its top line and position 2 hides its bottom line.
        holder.setHidden(R.id.dl_top_line, position == 0)
        holder.setHidden(R.id.dl_bottom_line, position == itemCount - 1)

        val type = entity.type
        // The icon mapping has no case for -2, so a -2 row gets the not-verified icon even though
        // its colour and label below treat it as album verification.
        holder.setImageResource(R.id.iv_auth_type, when (type) {
            1    -> R.drawable.ic_user_avatar_auth_success
            2    -> R.drawable.ic_user_album_auth_success
            3    -> R.drawable.ic_user_wechat_auth_success
            4    -> R.drawable.ic_user_car_auth_success
            5    -> R.drawable.ic_user_home_invite_enter
            else -> R.drawable.ic_user_home_not_auth
        })

        holder.setTextColorRes(R.id.tv_auth_type, when (type) {
            1    -> R.color.user_avatar_auth_color
            2, -2 -> R.color.user_album_auth_color
            3    -> R.color.user_wechat_auth_color
            4    -> R.color.user_car_auth_color
            5    -> R.color.user_invite_enter_color
            else -> R.color.user_not_auth_color
        })

        holder.setText(R.id.tv_auth_type, when (type) {
            1    -> "头像认证"
            2, -2 -> "相册认证"
            3    -> "微信认证"
            4    -> "车辆认证"
            5    -> "邀请进入"
            else -> "未认证"
        })

        holder.setText(R.id.tv_auth_remark, entity.authDesc)

        // The media image shows when showVideo is 1 or the type is 4. Type 4 loads the brand logo
        // from a URL, and type 2 uses the video-play drawable.
        holder.setHidden(R.id.iv_auth_media, entity.showVideo != 1 && type != 4)
        if (type == 4) {
            holder.setImageUrl(R.id.iv_auth_media, entity.brandLogo)
        } else if (type == 2) {
            holder.setImageResource(R.id.iv_auth_media, R.drawable.ic_user_auth_video_play)
        }

    }
}
