/*
 * Previews album entries in a pager, each page either a photo or a video. getItemViewType returns
 * 1 for source_type 2 and 0 otherwise. getItemLayoutId and bindItem both branch on that value, so
 * a page's layout and its binding always match. getItemPosition returns POSITION_NONE, so every
 * refresh rebuilds all pages and rebinds them through convert.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.widget.AlbumPreviewVideoPlayer
import com.renvafen.adapter.pager.BreakPagerAdapter
import com.renvafen.adapter.pager.holder.PagerViewHolder
import com.renvafen.utils.UiUtils

/**
 *相册预览适配器
 * @ClassName: AlbumPreviewAdapter2
 */

class AlbumPreviewAdapter2:BreakPagerAdapter {

    companion object {}

    /**
     * Instantiates a new Break pager adapter.
     *
     * @param context the context
     */
    constructor(context: Context) : super(context){}

    private fun bindPhotoItem(holder: PagerViewHolder, entity: AlbumListEntity?) {
        holder.setImageUrl(R.id.iv_album_photo, entity?.source_url, R.drawable.list_item_place_photo)
    }

    private fun bindVideoItem(holder: PagerViewHolder, entity: AlbumListEntity?) {
        // Expects the video layout, where R.id.mVideoPlayer exists. bindItem only calls this for
        // type 1, which getItemLayoutId maps to that layout.
        val videoPlayer = holder.getView<AlbumPreviewVideoPlayer>(R.id.mVideoPlayer)
        UiUtils.loadImageWithPlaceholder(
            context, videoPlayer.thumbView, entity?.thumb, R.drawable.list_item_place_photo
        )
        // The flag is true only for watermark_video 1; a null entity or any other value leaves it
        // false.
        videoPlayer.disableWatermark = entity?.watermark_video == 1
        videoPlayer.setUp(entity?.source_url,
            1, "标题")
    }

    // -2 为 POSITION_NONE，每次刷新都重建页面
    override fun getItemPosition(`object`: Any): Int {
        return -2
    }

    /**
     *
     * 视频类型返回1，其余返回0
     * @param position
     * @return
     */

    override fun getItemViewType(position: Int): Int {
        // A null entry, or any source_type other than 2, keeps type 0 and falls back to the photo
        // page.
        val entity = getItem(position) as AlbumListEntity?
        var type = 0
        when (entity?.source_type) {
            2 -> {
                type = 1
            }
            else -> {
            }
        }
        return type
    }

    /**
     * 依照相册类型绑定item
     *
     * @param holder
     * @param item
     */

    fun bindItem(holder: PagerViewHolder, item: AlbumListEntity?, position: Int) {
        // This uses the same type as getItemLayoutId, so the video binder never runs against the
        // photo layout.
        when (getItemViewType(position)) {
            1 -> bindVideoItem(holder, item)
            else -> bindPhotoItem(holder, item)
        }
    }

    override fun convert(holder: PagerViewHolder, data: Any?, position: Int) {
        // The cast is nullable, so a null item is bound as a photo page with a null image URL.
        bindItem(holder, data as AlbumListEntity?, position)
    }
    override fun getItemLayoutId(position: Int): Int {
        when (getItemViewType(position)) {
            1 -> return R.layout.list_item_album_preview_video
            else ->   return R.layout.list_item_album_preview_photo
        }
    }
}
