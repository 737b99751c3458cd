/*
 * Binds each album entry to a grid cell. The entry's source_type, show_type, access and status
 * values decide the badges, the label text, the image treatment and the count badge. The overlay
 * colors and corner radii are read lazily from the app config on first use and fall back to fixed
 * defaults. convertAlbum reads albumCount and editMode on every bind, but their setters do not
 * rebind anything, so set them before the list is bound or refreshed. Outside edit mode, the cell
 * at position 7 becomes a "more" cell showing "+N", where N is albumCount - 8.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.renvafen.adapter.recycler.CommonRecyclerAdapter
import com.renvafen.adapter.recycler.holder.ItemViewHolder

class AlbumListAdapter4(context: Context, data: ArrayList<AlbumListEntity>, layoutId: Int):
        CommonRecyclerAdapter<AlbumListEntity>(context, data, layoutId) {

    private val normalColor by lazy {
        // The config value is placed as the first two hex digits of an #AARRGGBB string, with "bb"
        // used when the config or field is null. A value that is not exactly two hex digits makes
        // parseColor throw the first time this property is read.
        Color.parseColor("#${LiuDaoApplication.instance.appConfig?.img_view_config?.android_before_view_alpha?:"bb"}93A8E3")
    }

    private val destroyColor by lazy {
        Color.parseColor("#${LiuDaoApplication.instance.appConfig?.img_view_config?.android_after_view_alpha?:"bb"}535664")
    }

    /**
     * Falls back to 30 when the config or the field is null, and the same holds for destroyRadius.
     */
    private val normalRadius by lazy {
        LiuDaoApplication.instance.appConfig?.img_view_config?.android_before_view_radius?:30
    }

    private val destroyRadius by lazy {
        LiuDaoApplication.instance.appConfig?.img_view_config?.android_after_view_radius?:30
    }

    /**
     * Used only for the "+N" badge text: with 20 albums, the more cell reads "+12".
     */
    private var albumCount = 0
    fun setAlbumCount(count : Int){
        this.albumCount = count
    }
    /**
     * Edit mode turns off the more cell, so position 7 binds like any other entry.
     */
    private var editMode = false
    fun setEditMode(mode : Boolean){
        this.editMode = mode
    }
    private fun convertAlbum(viewHolder : ItemViewHolder, entity : AlbumListEntity, position: Int){

        val sourceType = entity.source_type
        val showType = entity.show_type
        val access = entity.access
        // A show_type of 3 or 4 selects the destroy styling. A status of 1 on top of that turns on
        // destroy mode, which clears the label, hides the play icon and shows iv_album_destroy.
        val isAlbumDestroy = (showType == 3 || showType == 4)
        val isAlbumDestroyMode = entity.status == 1 && isAlbumDestroy
        // outside edit mode the eighth item shows how many more photos there are
        val isShowMore = (!editMode && position == 7)
        val isVideoPlay = (!isShowMore && sourceType == 2 && !isAlbumDestroyMode)
        val isRedDraw = (!isShowMore && (showType == 2 || showType == 4))
        // A show_type of 2 with access 1 is not blurred here and falls through to the later
        // branches of the image when.
        val redAlbum = (showType == 2 && access != 1)
        val isShowCircleProgress = (!isShowMore && isAlbumDestroyMode)
        val defaultImg = R.drawable.list_item_place_photo
        // These literals exceed Int.MAX_VALUE, so they are written as Long and narrowed with
        // toInt, which keeps the low 32 bits.
        val defaultBorderColor = 3144711071L.toInt()
        val destroyMoreBorderColor = 3142405718L.toInt()

        viewHolder.setVisible(R.id.iv_red_packet,isRedDraw)
        viewHolder.setVisible(R.id.iv_video_play,isVideoPlay)
        viewHolder.setImageResource(R.id.iv_video_play,if (showType == 1) R.drawable.list_album_play_normal
        else R.drawable.list_album_play_light)
        viewHolder.setVisible(R.id.tv_album_type,!isShowMore)
        // The checks run in order, so destroy mode wins over show_type. The show_type 2 labels
        // appear only when access is not 1, and they differ by source_type.
        viewHolder.setText(R.id.tv_album_type,when{
            isAlbumDestroyMode -> ""
            showType == 4 -> "\u7ea2\u5305\u5373\u711a"
            showType == 3 -> "\u9605\u540e\u5373\u711a"
            sourceType == 1 && showType == 2 && access != 1 -> "\u7ea2\u5305\u7167\u7247"
            sourceType == 2 && showType == 2 && access != 1 -> "\u7ea2\u5305\u89c6\u9891"
            else -> ""
        })
        // Every loader gets blur or radius argument 12. A redAlbum entry and a destroy entry get a
        // blurred thumbnail. On the more cell, the overlay color is swapped for a border color.
        when {
            redAlbum -> {
                if(isShowMore)
                    viewHolder.loadBlurredImage(R.id.iv_album_avatar, entity.thumb, defaultImg, 12, defaultBorderColor, normalRadius)
                else
                    viewHolder.loadBlurredImage(R.id.iv_album_avatar, entity.thumb, defaultImg, 12, normalColor, normalRadius)
            }
            isAlbumDestroy -> {
                if(isShowMore)
                    viewHolder.loadBlurredImage(R.id.iv_album_avatar, entity.thumb, defaultImg, 12,
                            if (isAlbumDestroyMode) destroyMoreBorderColor else defaultBorderColor,
                            if (isAlbumDestroyMode) destroyRadius else normalRadius)
                else
                    viewHolder.loadBlurredImage(R.id.iv_album_avatar, entity.thumb, defaultImg, 12,
                            if (isAlbumDestroyMode) destroyColor else normalColor,
                            if (isAlbumDestroyMode) destroyRadius else normalRadius)
            }
            // A more cell for any other entry gets a masked image instead of a blurred one.
            isShowMore -> viewHolder.loadMaskedImage(R.id.iv_album_avatar, entity.thumb, defaultImg, 12,0x60000000)
            else -> viewHolder.loadImage(R.id.iv_album_avatar, entity.thumb, defaultImg, 12)
        }
        viewHolder.setVisible(R.id.iv_album_destroy,isShowCircleProgress)
        viewHolder.setBackgroundResource(R.id.tv_album_self,if (isAlbumDestroy) R.drawable.list_album_self_bg2
        else R.drawable.list_album_self_bg)
        viewHolder.setVisible(R.id.tv_album_self,entity.auth_stats in 1..2)
        viewHolder.setVisible(R.id.tv_album_count,isShowMore)
        // The text is set on every cell, but it is visible only on the more cell.
        viewHolder.setText(R.id.tv_album_count,"+${albumCount - 8}")
        // Setting the tag to null on other cells clears a true tag left behind when a recycled
        // view was last bound as the more cell.
        viewHolder.convertView.setTag(if(isShowMore) true else null)
    }
    override fun convert(viewHolder: ItemViewHolder, item: AlbumListEntity, position: Int) {
        convertAlbum(viewHolder, item, position)
    }
}
