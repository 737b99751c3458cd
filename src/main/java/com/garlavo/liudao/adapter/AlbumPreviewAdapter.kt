/*
 * Supplies pager pages for a list of album entries, showing a video player page for source_type 2
 * and a photo page for anything else, a null entry included. getItemViewType is the single place
 * that makes this choice, and both the layout choice and the binding dispatch go through it, so a
 * page's layout always matches its binder.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.widget.AlbumPreviewVideoPlayer
import com.renvafen.adapter.pager.BreakPagerAdapter
import com.renvafen.adapter.pager.base.PagerViewHolder
import com.renvafen.utils.UiUtils

/**
 * 相册预览适配器
 */
class AlbumPreviewAdapter(context: Context) : BreakPagerAdapter(context) {
    /**
     * POSITION_NONE makes the pager treat every page as changed, so all pages are rebuilt on each
     * data change.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun getItemLayoutId(position: Int): Int = when (getItemViewType(position)) {
        1 -> R.layout.list_item_album_preview_video
        else -> R.layout.list_item_album_preview_photo
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry or any source_type other than 2 maps to type 0, the photo page.
        val type = (getItem(position) as AlbumAddEntity?)?.source_type
        return if (type == 2) 1 else 0
    }

    override fun convert(holder: PagerViewHolder, o: Any?, i: Int) {
        convertItem(holder, o as AlbumAddEntity?, i)
    }

    private fun convertItem(holder: PagerViewHolder, entity: AlbumAddEntity?, i: Int) {
        when (getItemViewType(i)) {
            1 -> bindVideo(holder, entity)
            else -> bindPhoto(holder, entity)
        }
    }

    /**
     * 绑定相册图片数据
     *
     * @param holder 控件布局容纳器
     * @param entity 相册数据
     */
    private fun bindPhoto(holder: PagerViewHolder, entity: AlbumAddEntity?) {
        // A null entry passes a null path, so the page shows only the placeholder.
        holder.setImageUrl(R.id.iv_album_photo, entity?.source_path, R.drawable.list_item_place_photo)
    }

    /**
     * 绑定相册视频数据
     *
     * @param holder 控件布局容纳器
     * @param entity 相册数据
     */
    private fun bindVideo(holder: PagerViewHolder, entity: AlbumAddEntity?) {
        val videoPlayer = holder.getView(R.id.mVideoPlayer) as AlbumPreviewVideoPlayer
        val ivCover = videoPlayer.coverImageView
        UiUtils.displayImage(mContext, ivCover, entity?.cover_path, R.drawable.list_item_place_photo)
        // Caching is turned off before setUp, so the setting applies to the source that setUp
        // loads.
        videoPlayer.useCache = false
        videoPlayer.setUp(entity?.source_path, 1, arrayOf<Any>("标题"))
    }

    companion object

}
