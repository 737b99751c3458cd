/*
 * Binds album entries into recycler rows: the constructor hands the entity list to the base
 * adapter as a List<Any> with one row layout, then convert casts each item back to AlbumListEntity
 * and passes it to bindItem. bindItem sets every row view from the entity's fields.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

import java.util.ArrayList

/**
 *相册列表适配器
 * @ClassName: AlbumListAdapter7
 */
class AlbumListAdapter7: CommonRecyclerAdapter<Any> {

    /**
     * Instantiates a new Break recycler adapter.
     *
     * @param context the context
     * @param data    the data
     * @param layoutId the layoutId
     */
    constructor(context: Context, data: ArrayList<AlbumListEntity>, layoutId:Int) : super(context, data as List<Any>,  layoutId){}

    fun bindItem(holder: ItemViewHolder, entity: AlbumListEntity, position: Int) {
        holder.run {
            val sourceType = entity.source_type
            val showType = entity.show_type
            setVisible(R.id.iv_video_play, sourceType == 2)
            // The mask and type icon appear only for show_type 2, 3 or 4; for example, show_type 1
            // hides both.
            setVisible(R.id.view_album_mask, showType in 2..4)
            setVisible(R.id.iv_album_type, showType in 2..4)

            // Only show_type 2 or 4 gets the red-packet drawable. Type 3, and any value the icon
            // is hidden for, gets the other one.
            val albumTypeRes=when (showType) {
                2, 4-> R.drawable.list_album_red_packet
                else -> R.drawable.list_album_type_snapchat
            }
            setImageResource(R.id.iv_album_type, albumTypeRes)
            setVisible(R.id.tv_album_type, showType in 2..4)
            // The branch order matters: show_type 4 and 3 win regardless of source_type. show_type
            // 2 needs source_type 1 or 2, so source_type 3 with show_type 2 leaves the label
            // empty.
            val albumTypeText=     when {
                showType == 4 -> "红包即焚"
                showType == 3 -> "阅后即焚"
                sourceType == 1 && showType == 2 -> "红包照片"
                sourceType == 2 && showType == 2 -> "红包视频"
                else -> ""
            }
            setText(R.id.tv_album_type, albumTypeText)
            setRoundImage(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo,
                4)
            val authStats = entity.auth_stats
            // auth_stats 1 and 2 each show their own tag; any other value hides both.
            setVisible(R.id.tv_ai_auth, authStats==1)
            setVisible(R.id.tv_manual_auth, authStats==2)
            setChecked(R.id.iv_image_check, entity.status == 1)
        }
    }

    /**
     * Items must be non-null AlbumListEntity; anything else fails the cast.
     */
    override fun convert(holder: ItemViewHolder, data: Any?, position: Int) {
        bindItem(holder, data as AlbumListEntity, position)
    }
}
