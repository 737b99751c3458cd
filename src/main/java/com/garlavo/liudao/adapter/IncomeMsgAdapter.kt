/*
 * Binds incoming-message entities to recycler rows, with CommonRecyclerAdapter calling convert
 * once for each row it binds. An optional MessageClickListener, stored through setListener,
 * receives the row's entity when its avatar is tapped.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.IncomeMsgEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.base.ItemViewHolder

class IncomeMsgAdapter(context: Context,
                       list: List<IncomeMsgEntity>,
                       layoutId: Int
) : CommonRecyclerAdapter<IncomeMsgEntity>(context, list, layoutId) {

    private var listener: MessageClickListener? = null

    override fun convert(holder: ItemViewHolder, item: IncomeMsgEntity, position: Int) {
        holder.setImage(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default)
        holder.setText(R.id.tv_user_name, item.nickname)
        holder.setVisible(R.id.iv_vip_tag, item.is_vip == 1)
        // The badge shows only when both checks pass, so sex 2 with album_auth 0 stays hidden.
        holder.setVisible(R.id.iv_real_auth, item.sex == 2 && item.album_auth == 1)
        holder.setText(R.id.tv_msg_content, item.content)
        holder.setText(R.id.tv_msg_time, item.create_time)
        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still gets the tap. While it is null, the tap does nothing.
        holder.setOnClickListener(R.id.iv_user_avatar, View.OnClickListener {
            listener?.onMessageClick(item)
        })

    }

    fun setListener(l: MessageClickListener) {
        listener = l
    }

    interface MessageClickListener {
        fun onMessageClick(msg: IncomeMsgEntity)
    }

}
