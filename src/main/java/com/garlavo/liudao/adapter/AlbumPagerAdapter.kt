/*
 * Binds each page of the album viewer. convert sorts every item into one of five states: guide,
 * unpaid red packet, burnt, unseen burn, or plain. It draws that state through bindMedia and then,
 * where needed, through the lock overlay. The host hears taps, drags, closes, pay clicks and
 * review requests through AlbumItemListener. The shared state is expandedPosition, which every
 * bindMedia call clears, and the main-thread handler whose delayed task marks a viewed item burnt
 * and rebuilds every page.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.widget.AlbumViewVideoPlayer
import com.renvafen.adapter.pager.BreakPagerAdapter
import com.renvafen.adapter.pager.holder.PagerViewHolder
import com.renvafen.albums.photoview.PhotoViewTarget
import com.renvafen.albums.preview.DraggableContainer
import com.renvafen.utils.UiUtils

/**
 * 相册大图适配器 (the album viewer's pages).
 *
 * A red-packet item (show type 2 or 4) the viewer has not paid for (access other than 1) shows masked with a
 * pay button; a burn-after-reading item (3 or 4) shows once, for [BURN_SECONDS], and is then burnt (status 1);
 * seeing a burnt item again uses a review privilege, for which a man must be VIP and a woman authenticated.
 * The guide page (around_album_guide) points at the owner's 360 albums.
 */
class AlbumPagerAdapter(context: Context, private val maskColor: String?, private val userSex: Int,
                        private val headImage: String?,
                        private val aroundAlbums: ArrayList<UserHomeEntity.AlbumInfo>?) : BreakPagerAdapter(context) {

    companion object {
        /**
         * The number of seconds an unlocked burn item stays visible. postDelayed multiplies it by
         * 1000, so 6 gives 6000 ms, and the lock text quotes the same number.
         */
        const val BURN_SECONDS = 6
    }

    interface AlbumItemListener {
        fun onTap()
        fun onDismiss()
        fun onClose()
        fun onReviewRequest(entity: AlbumListEntity?)
        fun onVipRequired()
        fun onAuthRequired()
        fun onDragProgress(progress: Int)
        fun onViewUnlocked(entity: AlbumListEntity?)
        fun onPayClick(entity: AlbumListEntity?)
    }

    private var listener: AlbumItemListener? = null
    /**
     * -1 means no page animates from a thumbnail.
     */
    private var expandedPosition = -1
    /**
     * Bound to the main looper, so the burn task changes the entity and calls notifyDataSetChanged
     * on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** The page on screen. */
    var currentView: View? = null
        private set

    fun setListener(listener: AlbumItemListener) {
        this.listener = listener
    }

    /** The page opened from its thumbnail: only it animates out of the thumbnail's bounds. */
    fun setExpandedPosition(position: Int) {
        expandedPosition = position
    }

    override fun getItemLayoutId(position: Int) = R.layout.pager_item_album_view

    // Every refresh rebuilds the pages, so a paid, viewed or burnt item shows its new state.
    override fun getItemPosition(`object`: Any) = -2

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The cast assumes the page object given for each position is its View.
        currentView = `object` as View
    }

    override fun convert(holder: PagerViewHolder, item: Any?, position: Int) {
        // Show type 4 counts as both red packet and burn, and the red-packet branch is tested
        // first, so a paid type 4 falls through to the burn branches. A null entity makes both
        // flags false.
        val entity = item as AlbumListEntity?
        val redPacket = entity?.show_type == 2 || entity?.show_type == 4
        val burn = entity?.show_type == 3 || entity?.show_type == 4
        when {
            entity == null || entity.around_album_guide -> bindGuide(holder)
            // Example: a video item with packet_price 5 and access 0 shows 红包视频，发红包后可查看 and a
            // button reading 发红包 ¥5.
            redPacket && entity.access != 1 -> bindMedia(holder, entity, position, true).lock("红包${if (entity.source_type == 2) "视频" else "照片"}，发红包后可查看",
                    "发红包 ¥${entity.packet_price}") { listener?.onPayClick(entity) }
            // A burnt item stays locked even after payment; its button goes through review, which
            // may refuse.
            burn && entity.status == 1 -> bindMedia(holder, entity, position, true).lock("已焚毁", "再看一次") { review(entity) }
            // Unlocking rebinds the same holder unmasked, reports the view, and schedules the
            // burn.
            burn -> bindMedia(holder, entity, position, true).lock("阅后即焚，查看${BURN_SECONDS}秒后焚毁", "查看") {
                holder.setVisible(R.id.ll_album_lock, false)
                bindMedia(holder, entity, position, false)
                listener?.onViewUnlocked(entity)
                handler.postDelayed({
                    // Only the local entity is marked 1. The rebuild that follows sends this item
                    // to the burnt branch above.
                    entity.status = 1
                    notifyDataSetChanged()
                }, BURN_SECONDS * 1000L)
            }
            else -> bindMedia(holder, entity, position, false)
        }
    }

    private fun review(entity: AlbumListEntity) {
        // Reads the signed-in user from the local cache. Sex 1 needs is_vip 1 and sex 2 needs
        // head_auth 1; any other sex value, or a user who qualifies, gets onReviewRequest.
        val me = LocalDataCache.userInfoTable
        when {
            me.sex == 1 && me.is_vip != 1 -> listener?.onVipRequired()
            me.sex == 2 && me.head_auth != 1 -> listener?.onAuthRequired()
            else -> listener?.onReviewRequest(entity)
        }
    }

    private fun bindMedia(holder: PagerViewHolder, entity: AlbumListEntity, position: Int, masked: Boolean): PagerViewHolder {
        holder.setVisible(R.id.ll_album_lock, false)
        val container = holder.getView<DraggableContainer>(R.id.container)
        val video = holder.getView<AlbumViewVideoPlayer>(R.id.mVideoPlayer)
        // A masked video never reaches the player; only its still image shows under the mask.
        val isVideo = entity.source_type == 2 && !masked
        video.visibility = if (isVideo) View.VISIBLE else View.GONE
        if (isVideo) {
            UiUtils.loadImage(context, video.imageView, entity.thumb)
            video.setUp(entity.source_url, 1, "")
        }
        container.setTargetView(holder.getView<PhotoViewTarget>(R.id.pv_album_photo))
        container.setThumbRect(entity.bounds)
        container.setThumbUrl(entity.thumb)
        // For a video, the photo layer loads the thumb, so the image behind the player or the mask
        // is always a still.
        container.setImageUrl(if (entity.source_type == 2) entity.thumb else entity.source_url)
        container.setTargetWidth(entity.width)
        container.setTargetHeight(entity.height)
        // A null maskColor falls back to the fixed string. An unmasked page uses 0, which is fully
        // transparent.
        container.setMaskColor(if (masked) Color.parseColor(maskColor ?: "#CC000000") else 0)
        container.setActionListener(object : DraggableContainer.ActionListener {
            override fun onOpened() {
                listener?.onDismiss()
            }

            override fun onClosed() {
                listener?.onClose()
            }

            override fun onBackgroundAlpha(alpha: Int) {
                listener?.onDragProgress(alpha)
            }
        })
        holder.getView<PhotoViewTarget>(R.id.pv_album_photo).photoView.setOnViewTapListener { _, _, _ -> listener?.onTap() }
        // Only the page matching expandedPosition animates open. Clearing it afterwards makes the
        // rebuild after a burn open every page without animation.
        container.openWithAnimation(position == expandedPosition)
        expandedPosition = -1
        return holder
    }

    /**
     * Written as an extension on the holder, so each branch can chain bindMedia(...).lock(...). It
     * shows the overlay that bindMedia has just hidden, and that order is why the overlay ends up
     * visible.
     */
    private fun PagerViewHolder.lock(message: String, action: String, onAction: () -> Unit) {
        setVisible(R.id.ll_album_lock, true)
        setVisible(R.id.iv_album_owner, false)
        setText(R.id.tv_album_lock, message)
        setText(R.id.tv_album_unlock, action)
        // Each bind replaces the click listener, so a rebound page runs only its current action.
        setOnClickListener(R.id.tv_album_unlock) { onAction() }
    }

    private fun bindGuide(holder: PagerViewHolder) {
        // The guide page hides the media and reuses the lock overlay, with the owner's head image
        // beside the message.
        holder.setVisible(R.id.container, false)
        holder.setVisible(R.id.mVideoPlayer, false)
        holder.setVisible(R.id.ll_album_lock, true)
        UiUtils.loadImage(context, holder.getView<ImageView>(R.id.iv_album_owner), headImage)
        // Example: userSex 1 with albums named A and B reads 他还有A、B，去主页看看. A null list leaves only
        // the pronoun and the suffix, and a null album name adds an empty slot.
        holder.setText(R.id.tv_album_lock, "${if (userSex == 1) "他" else "她"}还有" +
                (aroundAlbums?.joinToString("、") { it.album_name ?: "" } ?: "") + "，去主页看看")
        holder.setText(R.id.tv_album_unlock, "去看看")
        // The button closes the viewer through onClose, the same callback that a drag close uses.
        holder.setOnClickListener(R.id.tv_album_unlock) { listener?.onClose() }
    }
}
