/*
 * Binds album list rows. For each entry it decides whether to show a red packet icon and how to
 * load the thumbnail; convert just forwards each item to bindAlbum.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class AlbumListAdapter2(context: Context, data: List<AlbumListEntity>, layoutId: Int) : CommonRecyclerAdapter<AlbumListEntity>(context, data, layoutId) {

    fun bindAlbum(viewHolder: ItemViewHolder, entity: AlbumListEntity, position: Int) {
        val showType = entity.show_type
        // The icon shows only for show_type 2 or 4, so type 3 gets the cross-fade load below but
        // no icon, and types outside 2 to 4 get a plain load with no icon.
        viewHolder.setVisible(R.id.iv_red_packet, showType == 2 || showType == 4)
        if (showType in 2..4) {
            viewHolder.setImageCrossFade(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo)
        } else {
            viewHolder.setImage(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo)
        }
    }

    override fun convert(viewHolder: ItemViewHolder, o: AlbumListEntity, position: Int) {
        bindAlbum(viewHolder, o as AlbumListEntity, position)
    }
}
