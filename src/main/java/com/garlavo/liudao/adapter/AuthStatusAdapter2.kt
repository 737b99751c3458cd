/*
 * Binds one verification-status row: the entity's type picks the badge icon, and then it picks the
 * side media slot's visibility and content. The row's description text is always shown. The shared
 * adapter base calls convert for each row, and convert casts the item and passes it here.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder
import java.util.ArrayList

class AuthStatusAdapter2(context: Context, data: ArrayList<AuthStatusEntity>, layoutId: Int) :
        CommonRecyclerAdapter(context, data, layoutId) {
    /**
     * The type codes map to badges as follows: 1 avatar, 2 album, 4 car, 5 invite, -2 its own
     * album variant, and 3 passes -1 as the resource id. Any other code, 0 included, gets the "not
     * verified" badge.
     */
    fun bindAuthStatus(viewHolder: ItemViewHolder, item: AuthStatusEntity, i: Int) {
        val type = item.type
        val resId = when(type) {
            3 -> -1
            1 -> R.drawable.list_user_avatar_auth
            2 -> R.drawable.list_user_album_auth
            4 -> R.drawable.list_user_car_auth
            5 -> R.drawable.list_user_invite_enter
            -2 -> R.drawable.list_user_album_auth2
            else -> R.drawable.list_user_not_auth2
        }
        viewHolder.setImageResource(R.id.iv_auth_type, resId)
        viewHolder.setText(R.id.tv_auth_remark, item.authDesc)
        // The media slot shows for types 4, 0 and -2, or whenever showVideo is 1. For example,
        // type 2 with showVideo 0 gets the play icon set but stays hidden.
        viewHolder.setVisible(R.id.iv_auth_media, item.showVideo == 1 ||
                (type == 4 || type == 0 || type == -2)
        )
        when(type) {
            -2 -> {
                viewHolder.setImageResource(R.id.iv_auth_media, R.drawable.list_user_auth_tip)
            }
            2 -> {
                viewHolder.setImageResource(R.id.iv_auth_media, R.drawable.ic_user_auth_video_play)
            }
            4 -> {
                viewHolder.setImageUrl(R.id.iv_auth_media, item.brandLogo)
            }
            0 -> {
                viewHolder.setImageResource(R.id.iv_auth_media, R.drawable.list_user_auth_tip)
            }
            else -> {
                // The bitmap is cleared here because recycled rows may still hold an earlier row's
                // icon or logo.
                viewHolder.setImageBitmap(R.id.iv_auth_media, null)
            }
        }
    }

    override fun convert(holder: ItemViewHolder, item: Any, count: Int) {
        bindAuthStatus(holder, item as AuthStatusEntity, count)
    }
}
