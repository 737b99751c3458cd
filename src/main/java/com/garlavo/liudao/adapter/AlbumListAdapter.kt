/*
 * Binds album grid cells by working out, for each item, whether it is a video, a home-page item
 * (show_type 3 or 4) and a destroyed one (status 1 on a home-page item). Those three flags drive
 * the play icon, the type label, the destroy overlay and how the thumbnail is drawn. Home-page
 * thumbnails are drawn rounded and tinted, with radius and color read lazily from the app config;
 * other thumbnails load plainly.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class AlbumListAdapter : CommonRecyclerAdapter<AlbumListEntity> {

    // 普通相册颜色,未设置颜色时使用默认值
    private val normalColor by lazy {
        // Builds an ARGB string, with two alpha digits from the config (default bb) before six RGB
        // digits: bb plus 93A8E3 gives #bb93A8E3. An alpha value that is not two hex digits makes
        // parseColor throw.
        if (colorHex == null) {
            colorHex = "93A8E3"
        }
        val appConfigEntity = LiuDaoApplication.instance.appConfig
        val startColor = appConfigEntity?.img_view_config?.android_before_view_alpha ?: "bb"
        Color.parseColor("#$startColor$colorHex")
    }

    /**
     * 破碎相册颜色
     */
    private val destroyColor by lazy {
        val appConfigEntity = LiuDaoApplication.instance.appConfig
        val startColor = appConfigEntity?.img_view_config?.android_after_view_alpha ?: "bb"
        // Same layout as normalColor but with a fixed gray RGB, so the default gives #bb535664.
        Color.parseColor("#$startColor" + "535664")
    }

    private val normalRadius by lazy {
        val appConfigEntity = LiuDaoApplication.instance.appConfig
        // Both radii fall back to 30 when the config or its image section is missing.
        appConfigEntity?.img_view_config?.android_before_view_radius ?: 30
    }

    private val destroyRadius by lazy {
        val appConfigEntity = LiuDaoApplication.instance.appConfig
        appConfigEntity?.img_view_config?.android_after_view_radius ?: 30
    }

    constructor(context: Context, data: List<AlbumListEntity>, layoutId: Int) : super(context, data, layoutId)

    /**
     * Read only once, on the first home-page bind, because normalColor is lazy; a value set later
     * is ignored, and null falls back to 93A8E3.
     */
    var colorHex: String? = null

    override fun convert(viewHolder: ItemViewHolder, item: AlbumListEntity, position: Int) {
        val sourceType = item.source_type
        val photo = sourceType == 1
        val showType = item.show_type
        val homePage = showType == 3 || showType == 4
        // Example: status 1 with show_type 3 is destroyed, but status 1 with show_type 1 is not.
        val destroy = item.status == 1 && homePage
        viewHolder.setVisible(R.id.iv_video_play, sourceType == 2 && !destroy)
        // The icon is set even when hidden, so a recycled view never keeps the wrong one.
        viewHolder.setImageResource(R.id.iv_video_play, if (showType == 1) R.drawable.list_album_play_normal else R.drawable.list_album_play_light)
        // Destroyed wins over home-page, which wins over the show_type 2 labels; any other case
        // sets an empty label so recycled views drop old text.
        val albumType = if (destroy) {
            ""
        } else if (homePage) {
            "阅后即焚"
        } else if (photo && showType == 2) {
            "红包照片"
        } else if (sourceType == 2 && showType == 2) {
            "红包视频"
        } else {
            ""
        }
        viewHolder.setText(R.id.tv_album_type, albumType)

        if (homePage) {
            // Destroyed items take the after-view radius and gray tint; other home-page items take
            // the before-view values.
            viewHolder.setImageWithColor(R.id.iv_dynamic_image, item.thumb, R.drawable.list_item_place_photo, if (destroy) destroyRadius else normalRadius, if (destroy) destroyColor else normalColor)
        } else {
            viewHolder.loadImage(R.id.iv_dynamic_image, item.thumb, R.drawable.list_item_place_photo)
        }

        viewHolder.setVisible(R.id.iv_album_destroy, destroy)
    }

}
