/*
 * Binds each blocked user's row to an avatar and a nickname, and the shared base adapter calls
 * convert once per item.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.BlacklistEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder
import java.util.ArrayList

class BlacklistAdapter(context: Context, list: ArrayList<BlacklistEntity>?, layoutId: Int)
    : CommonRecyclerAdapter<BlacklistEntity>(context, list, layoutId) {

    fun bindBlacklist(viewHolder: ItemViewHolder, item: BlacklistEntity, position: Int) {
        // The placeholder drawable shows when headimg is absent or has not loaded yet.
        viewHolder.loadImage(R.id.iv_user_avatar, item.headimg, R.drawable.list_item_place_photo)
        viewHolder.setText(R.id.tv_user_name, item.nickname)
    }

    override fun convert(holder: ItemViewHolder, item: BlacklistEntity, count: Int) {
        bindBlacklist(holder, item as BlacklistEntity, count)
    }
}
