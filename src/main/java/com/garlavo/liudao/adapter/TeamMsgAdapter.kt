/*
 * Binds one team message row per TeamMsgEntity: the avatar, name, badges, time and a content line
 * chosen by sub_type. Sub_types 21 and 24 get span-styled text with a trailing arrow icon, and 22
 * gets fixed text with a leading like icon. Any other value gets a plain fallback text. Avatar
 * taps go to the listener from setListener, which may stay unset.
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
import com.garlavo.liudao.model.entity.TeamMsgEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class TeamMsgAdapter(context: Context, list: MutableList<TeamMsgEntity>?, layoutResId: Int) :
        CommonRecyclerAdapter<TeamMsgEntity>(context, list, layoutResId) {
    interface OnAvatarClickListener {
        fun onAvatarClick(m: TeamMsgEntity)
    }

    private var listener: OnAvatarClickListener? = null

    fun setListener(listener: OnAvatarClickListener) {
        this.listener = listener
    }

    override fun convert(viewHolder: ItemViewHolder, item: TeamMsgEntity, position: Int) {
        val entity = item
        viewHolder.loadImage(R.id.iv_user_avatar, entity.headimg, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_user_name, entity.nickname)
        // The VIP badge shows only when is_vip is exactly 1.
        viewHolder.setVisible(R.id.iv_vip_tag, entity.is_vip == 1)
        val sex: Int = entity.sex
        val auth: Int = entity.album_auth
        // The auth badge needs both sex 2 and album_auth 1; either one alone hides it.
        viewHolder.setVisible(R.id.iv_real_auth, sex == 2 && auth == 1)
        viewHolder.setText(R.id.tv_msg_time, entity.create_time)
        val type: Int = entity.sub_type
        val content: CharSequence
        // The last four characters of the highlighted texts are tinted blue
        content = when (type) {
            21 -> {
                val msg = SpannableStringBuilder("报名了你的组队活动，点击查看")
                msg.setSpan(CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(4, 141, 224))),
                        msg.length - 4, msg.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                msg
            }
            22 -> "赞了你的组队"
            24 -> {
                // The span range is measured from the end, so it covers only the fixed suffix
                // however long entity.content is.
                val msg = SpannableStringBuilder("${entity.content}，点击查看")
                msg.setSpan(CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(4, 141, 224))),
                        msg.length - 4, msg.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                msg
            }
            else -> "点击查看>>>"
        }
        viewHolder.setText(R.id.tv_msg_content, content)
        // All four drawable slots are passed on every bind, with 0 wherever this sub_type has no
        // icon.
        viewHolder.setCompoundDrawables(R.id.tv_msg_content,
                if (type == 22) R.drawable.list_like_dark2 else 0, 0,
                if (type == 21 || type == 24) R.drawable.ic_arrow_next_blue else 0,
                0)
        // The lambda captures this row's entity; with no listener set, the tap does nothing.
        viewHolder.setOnClick(R.id.iv_user_avatar, View.OnClickListener {
            listener?.onAvatarClick(entity)
        })
    }
}
