/*
 * Binds each album entry of a joined user to a thumbnail cell. It loads the entry's thumb with a
 * placeholder photo and toggles a play icon.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

/**
 * 参团用户列表中用于显示用户相册图片列表的adapter
 */
class AlbumAdapter(context: Context, data: List<AlbumListEntity>, layoutId: Int) : CommonRecyclerAdapter<AlbumListEntity>(context, data, layoutId) {

    override fun bindItem(viewHolder: ItemViewHolder, item: AlbumListEntity, position: Int) {
        viewHolder.loadImage(R.id.iv_album_avatar, item.thumb, R.drawable.list_item_place_photo)
        // The play icon shows only when source_type equals 2; every other value hides it.
        viewHolder.setVisible(R.id.iv_video_play, item.source_type == 2)
    }
}
