/*
 * Lists the members who entered a team chat as avatars only.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.TeamEnteredEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.holder.ItemViewHolder

/**
 * @description 进入网聊团的用户列表
 */
class TeamEnteredAdapter(context: Context, data: MutableList<TeamEnteredEntity>, layoutResId: Int)
    : CommonRecyclerAdapter<TeamEnteredEntity>(context, data, layoutResId) {
    fun bindTeamMember(viewHolder: ItemViewHolder, entity: TeamEnteredEntity, position: Int) {
        viewHolder.apply {
            // Only headImage is bound; no name or other field of TeamEnteredEntity reaches the
            // row.
            setRoundImage(R.id.iv_user_avatar, entity.headImage, R.drawable.ic_user_avatar_default, 0, 2, Color.WHITE)
        }
    }

    override fun convert(viewHolder: ItemViewHolder?, item: TeamEnteredEntity?, position: Int) {
        // A null holder or null item throws here.
        bindTeamMember(viewHolder!!, item as TeamEnteredEntity, position)
    }
}
