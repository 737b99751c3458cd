/*
 * Binds each album entry to a list item, choosing badges, a type label, an image mask and the like
 * state from show_type, source_type, access and status. show_type 3 and 4 are burn-after-read, 2
 * and 4 carry a red packet, and a burn-after-read entry with status 1 counts as destroyed. Mask
 * colours and radii are read from the application config on first use and reused for every row.
 * Taps on the like view go to one listener set through setOnAlbumClickListener.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.utils.ScreenAdapter

/**
 * 相册列表适配器
 */
class AlbumListAdapter6(context: Context,
                        list: ArrayList<AlbumListEntity>?,
                        layoutId: Int) : CommonRecyclerAdapter<AlbumListEntity>(context, list, layoutId) {

    /**
     * Reference width for the item image, and the fallback used when an album has no width or
     * height.
     */
    private val defaultSize = ScreenAdapter.adaptWidth(334)

    override fun convert(holder: ItemViewHolder, o: AlbumListEntity, i: Int) {
        val album = o as AlbumListEntity
        val sourceType = album.source_type
        val showType = album.show_type
        val access = album.access
        val burnAfterRead = showType == 3 || showType == 4//阅后即焚
        val status = album.status
        // A destroyed entry is always burn-after-read too, so the checks below that test
        // burnAfterRead also cover destroyed entries.
        val destroy = status == 1 && burnAfterRead//已焚毁
        //红包
        holder.setVisible(R.id.iv_red_packet, showType == 2 || showType == 4)
        //视频
        holder.setVisible(R.id.iv_video_play, sourceType == 2 && !destroy)
        // Only show_type 1 gets the normal play icon; every other type gets the light one.
        holder.setImageResource(R.id.iv_video_play,
                if (showType == 1) R.drawable.list_album_play_normal
                else R.drawable.list_album_play_light)
        //类型文字
        holder.setText(R.id.tv_album_type, when {
            destroy -> "已焚毁"
            burnAfterRead -> "阅后即焚"
            sourceType == 1 && showType == 2 && access != 1 -> "红包照片"
            sourceType == 2 && showType == 2 && access != 1 -> "红包视频"
            else -> ""
        })
        //高度
        val ivAlbumAvatar = holder.getView(R.id.iv_album_avatar) as ImageView
        val layoutParams = ivAlbumAvatar.layoutParams
        val width = (if (album.width == 0) defaultSize else album.width).toFloat()
        val height = if (album.height == 0) defaultSize else album.height
        // height / width is a float division, so the ratio is kept: a 600x900 album gives 1.5 ×
        // defaultSize, and an album with both sides 0 is shown square.
        layoutParams.height = (defaultSize * (height / width)).toInt()
        //图片
        if ((showType == 2 && access != 1) || burnAfterRead) {
            holder.setMaskedImageUrl(R.id.iv_album_avatar,
                    album.thumb,
                    R.drawable.list_item_place_photo,
                    4, true, true, false, false,
                    if (destroy) destroyColor else normalColor,
                    if (destroy) destroyRadius else normalRadius)
        } else {
            holder.setImageUrl(R.id.iv_album_avatar,
                    album.thumb,
                    R.drawable.list_item_place_photo,
                    4, true, true, false, false)
        }
        //图标
        holder.setVisible(R.id.iv_album_destroy, destroy)
        //相册描述
        val t = album.text
        // The text is set even when the view is hidden, so a recycled row does not keep an old
        // description.
        holder.setVisible(R.id.tv_album_desc, t != null && t.isNotEmpty())
        holder.setText(R.id.tv_album_desc, album.text)
        //点赞
        holder.setSelected(R.id.tv_album_like, album.is_praise == 1)
        holder.setOnClickListener(R.id.tv_album_like, View.OnClickListener {
            listener?.onAlbumClick(album)
        })
    }

    /** 正常状态相册蒙层颜色 */
    private val normalColor get() = normalColorLazy.value
    private val normalColorLazy = lazy {
        val appConfig = LiuDaoApplication.instance.appConfig
        // The config value becomes the alpha pair of an #AARRGGBB string, so it must be two hex
        // digits or parseColor throws.
        val key = appConfig?.img_view_config?.android_before_view_alpha ?: "bb"
        Color.parseColor("#" + key + "93A8E3")
    }

    /** 焚毁状态相册蒙层颜色 */
    private val destroyColor get() = destroyColorLazy.value
    private val destroyColorLazy = lazy {
        val appConfig = LiuDaoApplication.instance.appConfig
        val key = appConfig?.img_view_config?.android_after_view_alpha ?: "bb"
        Color.parseColor("#" + key + "535664")
    }

    /** 正常状态相册半径 */
    private val normalRadius get() = normalRadiusLazy.value
    private val normalRadiusLazy = lazy {
        val appConfig = LiuDaoApplication.instance.appConfig
        // Falls back to 30 when the config or its image view section is missing.
        appConfig?.img_view_config?.android_before_view_radius ?: 30
    }

    /** 焚毁状态相册半径 */
    private val destroyRadius get() = destroyRadiusLazy.value
    private val destroyRadiusLazy = lazy {
        val appConfig = LiuDaoApplication.instance.appConfig
        appConfig?.img_view_config?.android_after_view_radius ?: 30
    }

    interface OnAlbumClickListener {
        /**
         * 点赞按钮点击
         *
         * @param entity 相册信息
         */
        fun onAlbumClick(entity: AlbumListEntity)
    }

    /**
     * Only one listener is kept, and each call replaces the last. Until one is set, like taps do
     * nothing.
     */
    private var listener: OnAlbumClickListener? = null

    fun setOnAlbumClickListener(listener: OnAlbumClickListener) {
        this.listener = listener
    }

}
