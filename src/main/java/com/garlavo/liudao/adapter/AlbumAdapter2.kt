/*
 * Binds album list entries to row views, choosing from show_type, source_type, access and status
 * which badges, label, thumbnail tint and overlay each row shows. The tint colors and corner radii
 * come from the application config. Each is read once, on first use by this adapter instance, and
 * falls back to a default when the config or its field is null. Later config changes therefore
 * never reach an adapter that already exists.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class AlbumAdapter2(context: Context, data: ArrayList<AlbumListEntity>, layoutId: Int) : CommonRecyclerAdapter<AlbumListEntity>(context, data, layoutId) {

    //未销毁和已销毁时的颜色和半径
    private val normalColor: Int by lazy {
        val entity = LiuDaoApplication.instance.appConfig
        val image_view_config = entity?.img_view_config
        // The config alpha string is put in front of a fixed RGB hex to form #AARRGGBB. With the
        // default "bb", this parses "#bb93A8E3".
        val alpha = image_view_config?.android_before_view_alpha ?: "bb"
        Color.parseColor("#${alpha}93A8E3")
    }
    private val destroyColor: Int by lazy {
        val entity = LiuDaoApplication.instance.appConfig
        val image_view_config = entity?.img_view_config
        val alpha = image_view_config?.android_after_view_alpha ?: "bb"
        Color.parseColor("#${alpha}535664")
    }
    private val normalRadius: Int by lazy {
        val entity = LiuDaoApplication.instance.appConfig
        val image_view_config = entity?.img_view_config
        image_view_config?.android_before_view_radius ?: 30
    }
    private val destroyRadius: Int by lazy {
        val entity = LiuDaoApplication.instance.appConfig
        val image_view_config = entity?.img_view_config
        image_view_config?.android_after_view_radius ?: 30
    }

    override fun convert(holder: ItemViewHolder, entity: AlbumListEntity, position: Int) {
        val source_type = entity.source_type
        val show_type = entity.show_type
        val access = entity.access
        val showFlag = show_type == 3 || show_type == 4
        // destroyFlag needs both a show_type of 3 or 4 and a status of 1. For example, show_type 4
        // with status 1 hides the play icon and the label, keeps the red packet icon and shows the
        // destroy overlay.
        val destroyFlag = entity.status == 1 && showFlag

        holder.setVisible(R.id.iv_red_packet, show_type == 2 || show_type == 4)
        holder.setVisible(R.id.iv_video_play, if (source_type == 2 && !destroyFlag) true else false)
        // The icon is set even when the line above hides it, so a recycled row still gets the
        // right drawable.
        holder.setImageResource(R.id.iv_video_play, if (show_type == 1) R.drawable.list_album_play_normal else R.drawable.list_album_play_light)
        // Branch order matters: destroyed items get an empty label before show_type is checked,
        // and show_type 2 gets a label only when access is not 1.
        val typeText = when {
            destroyFlag -> ""
            show_type == 4 -> "红包即焚"
            show_type == 3 -> "阅后即焚"
            source_type == 1 && show_type == 2 && access != 1 -> "红包照片"
            source_type == 2 && show_type == 2 && access != 1 -> "红包视频"
            else -> ""
        }
        holder.setText(R.id.tv_album_type, typeText)
        // show_type 2 with access 1 matches neither of the first two branches, so it falls through
        // to the plain round image.
        when {
            show_type == 2 && access != 1 -> {
                holder.setImage(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo, 4, normalColor, normalRadius)
            }
            showFlag -> holder.setImage(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo, 4, if (destroyFlag) destroyColor else normalColor, if (destroyFlag) destroyRadius else normalRadius)
            else -> holder.setRoundImage(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo, 4)
        }
        holder.setVisible(R.id.iv_album_destroy, destroyFlag)
    }
}
