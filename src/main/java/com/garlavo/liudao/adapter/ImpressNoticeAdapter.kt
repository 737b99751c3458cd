/*
 * Binds rating-invitation notices that show the other user's avatar, nickname, a pronoun from
 * genderPronoun and the time. Avatar taps go to the listener set with setListener.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.ImpressMsgEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class ImpressNoticeAdapter(context: Context, data: MutableList<ImpressMsgEntity>, layoutId: Int) :
        CommonRecyclerAdapter<ImpressMsgEntity>(context, data, layoutId) {

    override fun convert(holder: ItemViewHolder, item: ImpressMsgEntity, position: Int) {
        holder.loadImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        // The title asks how making friends with the nickname went, and the next line asks the
        // user to rate them anonymously.
        holder.setText(R.id.tv_msg_title, "和 " + item.nickname + " 交友感觉如何？")
        holder.setText(R.id.tv_msg_content, "对" + genderPronoun(item.sex) + "进行匿名评价")
        holder.setText(R.id.tv_msg_time, item.create_time)
        holder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener { listener?.onAvatarClick(item) })
    }

    private var listener: ImpressNoticeListener? = null

    fun setListener(listener: ImpressNoticeListener) {
        this.listener = listener
    }

    /**
     * Declared as a fun interface so that a lambda can be passed to setListener.
     */
    fun interface ImpressNoticeListener {
        fun onAvatarClick(item: ImpressMsgEntity)
    }
}
