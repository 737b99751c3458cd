/*
 * Binds a plain team message row: the avatar with a default placeholder, the entity's own content
 * text and its time. Unlike TeamMsgAdapter, it has no sub_type logic, styling or click handling.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TeamMsgEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class TeamMsgItemAdapter(context: Context, list: MutableList<TeamMsgEntity>?, layoutResId: Int) :
        CommonRecyclerAdapter<TeamMsgEntity>(context, list, layoutResId) {
    override fun convert(viewHolder: ItemViewHolder, item: TeamMsgEntity, position: Int) {
        viewHolder.loadImage(R.id.iv_user_avatar, item.headimg, R.drawable.ic_user_avatar_default)
        viewHolder.setText(R.id.tv_msg_content, item.content)
        viewHolder.setText(R.id.tv_msg_time, item.create_time)
    }

}
