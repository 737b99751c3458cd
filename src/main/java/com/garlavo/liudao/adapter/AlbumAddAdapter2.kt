/*
 * Backs a drag-reorderable list of picked album media: each item's source_type picks the view
 * type, 2 for a video, -1 for a footer, and bindItem fills the upload-photo layout. A long press
 * on any photo hands the holder to the externally assigned itemTouchHelper, which then drives the
 * ItemTouchListener callbacks below. Those callbacks reorder dataList in place and scale the
 * dragged view up and back. The delete buttons remove the item from dataList first and only then
 * report it to the OnDeleteListener, so the listener sees a list that no longer holds the entity.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.ImageView
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.widget.ItemTouchListener
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.utils.DimenUtil
import java.util.ArrayList
import java.util.Collections

class AlbumAddAdapter2(context: Context, data: ArrayList<AlbumAddEntity>, @LayoutRes layoutId: Int)
    : CommonRecyclerAdapter<AlbumAddEntity>(context, data, layoutId), ItemTouchListener {

    /**
     * Optional; when unset, deletions still remove the item but nobody is told.
     */
    private var listener: OnDeleteListener? = null

    /**
     * Side of the square box, in pixels, that video thumbnails are scaled to fit.
     */
    private val itemSize = DimenUtil.dp2px(context, 226F)

    /**
     * Must be set from outside before dragging can work; while null, long presses are consumed but
     * start nothing.
     */
    var itemTouchHelper: ItemTouchHelper? = null

    init {
        // video items
        addItemViewDelegate(object : ItemViewDelegate<AlbumAddEntity> {
            override fun getItemViewLayoutId(): Int = R.layout.recycler_item_dynamic_up_video
            override fun isForViewType(entity: AlbumAddEntity?, position: Int): Boolean {
                // Claims only items with source_type 2; null items fall through to other view
                // types.
                return if (entity != null && entity.source_type == 2) {
                    true
                } else {
                    false
                }
            }

            override fun convert(holder: ItemViewHolder, t: AlbumAddEntity, position: Int) {
                bindVideoThumb(holder, t)
            }

        })

        // footer item
        addItemViewDelegate(object : ItemViewDelegate<AlbumAddEntity> {
            override fun getItemViewLayoutId(): Int = R.layout.recycler_item_dynamic_up_footer
            override fun isForViewType(entity: AlbumAddEntity?, position: Int): Boolean {
                // source_type -1 marks the footer entry.
                return if (entity != null && entity.source_type == -1) {
                    true
                } else {
                    false
                }
            }

            // The footer layout needs no per-item data.
            override fun convert(holder: ItemViewHolder, t: AlbumAddEntity, position: Int) {

            }

        })
    }

    override fun bindItem(viewHolder: ItemViewHolder, item: AlbumAddEntity, position: Int) {
        viewHolder.setImageUrl(R.id.iv_upload_photo, item.source_path, R.drawable.list_item_place_photo)
        viewHolder.setVisible(R.id.tv_album_snapchat, item.show_type == 3)
        // Returning true consumes the long press, so no click fires after a drag starts.
        viewHolder.getConvertView().setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                itemTouchHelper?.startDrag(viewHolder)
                return true
            }
        })
        viewHolder.setOnClickListener(R.id.iv_delete_photo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is looked up at click time rather than taken from the bind, because
                // earlier deletions or moves shift positions.
                removeItem(dataList.indexOf(item))
                listener?.onDelete(item)
            }
        })
    }

    private fun bindVideoThumb(viewHolder: ItemViewHolder, t: AlbumAddEntity) {
        val ivThumb = viewHolder.getView<ImageView>(R.id.iv_video_thumb)
        val thumbParams = ivThumb.layoutParams
        val maskView = viewHolder.getView<View>(R.id.view_album_mask)
        val maskParams = maskView.layoutParams

        // Sizing runs on every bind, so a recycled view takes the size of the video it now
        // shows.
        run {
            // A missing dimension of 0 falls back to itemSize; with itemSize 600, a 0x300 video
            // becomes 600x300, which fits and is used unscaled.
            val width = if (t.width == 0) itemSize else t.width
            val height = if (t.height == 0) itemSize else t.height

            val w = width.toFloat()
            val h = height.toFloat()

            // scale down to fit into an itemSize box, keeping the aspect ratio
            if (w > itemSize || h > itemSize) {
                var thumbW = itemSize
                var thumbH = itemSize
                // The longer side is pinned to itemSize and the other keeps the ratio: with
                // itemSize 600, a 1920x1080 video gives 600 by 1080/(1920/600) = 337.
                if (w > h) {
                    thumbW = itemSize
                    thumbH = (h / (w / itemSize)).toInt()
                } else {
                    thumbH = itemSize
                    thumbW = (w / (h / itemSize)).toInt()
                }
                thumbParams.width = thumbW
                thumbParams.height = thumbH

                // Only the mask width follows the thumbnail; its height stays as the layout
                // declares.
                maskParams.width = thumbW
            } else {
                thumbParams.width = w.toInt()
                thumbParams.height = h.toInt()

                maskParams.width = w.toInt()
            }
        }

        ivThumb.layoutParams = thumbParams
        maskView.layoutParams = maskParams

        viewHolder.setImageUrl(R.id.iv_video_thumb, t.cover_path, R.drawable.list_item_place_photo)
        viewHolder.setVisible(R.id.tv_album_snapchat, t.show_type == 3)
        viewHolder.setOnClickListener(R.id.iv_delete_video, object : View.OnClickListener {
            override fun onClick(v: View?) {
                removeItem(dataList.indexOf(t))
                listener?.onDelete(t)
            }
        })
    }

    override fun onItemSelect(viewHolder: RecyclerView.ViewHolder?) {
        // Enlarges the picked-up item by 20% as drag feedback; onItemClear resets the scale.
        viewHolder?.itemView?.animate()?.scaleX(1.2F)?.scaleY(1.2F)?.setDuration(200)?.start()
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Swapping neighbour by neighbour shifts every item between the two positions by one, so
        // moving 1 to 4 swaps (1,2), (2,3), (3,4).
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(dataList, i, i + 1)
            }
        } else {
            // Moving down the list walks from fromPosition back to toPosition + 1, swapping each
            // item with the one above; 4 to 1 swaps (4,3), (3,2), (2,1).
            val newPos = toPosition + 1
            for (i in fromPosition downTo newPos) {
                Collections.swap(dataList, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Swipe-to-dismiss removes nothing here.
     */
    override fun onItemDismiss(position: Int) {}

    override fun onItemClear(viewHolder: RecyclerView.ViewHolder?) {
        viewHolder?.itemView?.scaleX = 1F
        viewHolder?.itemView?.scaleY = 1F
        // Rebinding everything after the drop refreshes views whose bound item changed during the
        // moves.
        notifyDataSetChanged()
    }

    fun setListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    interface OnDeleteListener {
        fun onDelete(entity: AlbumAddEntity)
    }
}
