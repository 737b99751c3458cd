/*
 * Shows one avatar per publisher entry by loading its head image URL into the avatar view, with a
 * default avatar drawable as the fallback and two further fixed arguments passed to the holder.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.BreakListEntity
import com.renvafen.ui.holder.CommonRecyclerAdapter
import com.renvafen.ui.holder.ItemViewHolder

class SubmitUserAdapter(context: Context, data: List<BreakListEntity.Publish>, layoutId: Int) :
        CommonRecyclerAdapter<BreakListEntity.Publish>(context, data, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, item: BreakListEntity.Publish, position: Int) {
        // 0xFFFFFFFF is a Long literal in Kotlin; toInt keeps all its bits and gives -1.
        viewHolder.setImageUrlWithSize(R.id.iv_user_avatar, item.headImage, R.drawable.ic_user_avatar_default,
                2, 0xFFFFFFFF.toInt())
    }
}
