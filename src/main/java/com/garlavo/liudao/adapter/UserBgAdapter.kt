/*
 * Lists background images with a status button on each row. Tapping the status of an image that is
 * not in use passes that item to the callback registered through setClickAction.
 */
package com.garlavo.liudao.adapter

import android.content.Context

import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserBgListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class UserBgAdapter(context: Context, data: ArrayList<UserBgListEntity>, layoutId : Int):
        CommonRecyclerAdapter<UserBgListEntity>(context,data,layoutId) {

    private fun convertBg(viewHolder: ItemViewHolder, item: UserBgListEntity, position: Int){
        viewHolder.loadImage(R.id.iv_user_bg,item.url,R.drawable.list_item_place_photo,8)
        viewHolder.setText(R.id.tv_bg_status,if(item.using == 1)"\u4f7f\u7528\u4e2d" else "\u8bbe\u4e3a\u80cc\u666f\u56fe")
        viewHolder.setOnClickListener(R.id.tv_bg_status) {
            // Taps on the image in use (using == 1) are ignored, and nothing happens while no
            // callback is set.
            if(item.using != 1){
                clickAction?.invoke(item)
            }
        }
    }

    /**
     * Stays null until setClickAction is called, and the latest call replaces any earlier
     * callback.
     */
    private var clickAction: ((UserBgListEntity) -> Unit)? = null

    fun setClickAction(action: (UserBgListEntity) -> Unit) {
        this.clickAction = action
    }

    override fun convert(viewHolder: ItemViewHolder, item: UserBgListEntity, position: Int) {
        convertBg(viewHolder,item,position)
    }
}
