/*
 * Binds album items in a row's nested strip, loading each thumb as a plain image when
 * isSquareThumb is set and through setBlurImage otherwise; items with source_type 2 show the play
 * icon.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class SubmitAlbumAdapter(context: Context, data: List<AlbumListEntity>, layoutId: Int) : CommonRecyclerAdapter<AlbumListEntity>(context, data, layoutId) {

    /**
     * Read on each bind, so set it before the adapter is attached, or rebind after changing it.
     */
    var isSquareThumb = false
    override fun bindItem(holder: ItemViewHolder, entity: AlbumListEntity, position: Int) {
        if (isSquareThumb) {
            holder.setImageUrl(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo)
        } else {
            holder.setBlurImage(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo, 50)
        }
        holder.setVisible(R.id.iv_video_play, entity.source_type == 2)
    }
}
