/*
 * Binds album-upload rows for a RecyclerView whose items can be reordered by long-press dragging.
 * Rows with source_type 2 use a video layout filled by bindVideoItem, rows with source_type -1 use
 * an empty footer layout, and convert fills the photo layout. Every bound row starts a drag on
 * long press through itemTouchHelper, which the owner must assign. The drag callbacks then enlarge
 * the picked row, reorder mData as it moves and restore the row when it is dropped.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.garlavo.liudao.widget.ItemTouchListener
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import java.util.Collections

class AlbumAddAdapter3(context: Context, data: ArrayList<AlbumAddEntity>, layoutId: Int) :
        CommonRecyclerAdapter<AlbumAddEntity>(context, data, layoutId), ItemTouchListener {

    /**
     * Stays null until assigned; while it is null, long presses are still consumed but start no
     * drag.
     */
    var itemTouchHelper: ItemTouchHelper? = null

    override fun onItemDismiss(position: Int) {
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // shift the dragged item one step at a time so the other items keep their order
        if (fromPosition < toPosition) {
            (fromPosition until toPosition).forEach { Collections.swap(mData, it, it + 1) }
        } else {
            (fromPosition downTo toPosition + 1).forEach { Collections.swap(mData, it, it - 1) }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemClear(holder: RecyclerView.ViewHolder?) {
        val view = holder?.itemView
        if (view != null) {
            // Undoes the 1.2 scale that onItemSelect applied when the drag began.
            view.scaleX = 1f
            view.scaleY = 1f
        }
        // Rebinds every row after the drop, since notifyItemMoved alone leaves each row bound with
        // its old position.
        notifyDataSetChanged()
    }

    override fun onItemSelect(holder: RecyclerView.ViewHolder?) {
        val view = holder?.itemView
        if (view != null) {
            // Grows the picked row to 1.2 times its size over 200 ms as drag feedback.
            view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start()
        }
    }

    override fun convert(holder: ItemViewHolder, item: AlbumAddEntity, position: Int) {
        holder.loadImage(R.id.iv_upload_photo, item.source_url2,
                R.drawable.list_item_place_photo, 4)
        // show_type 3 shows the tv_album_snapchat label; any other value hides it.
        holder.setVisible(R.id.tv_album_snapchat, item.show_type == 3)

        holder.convertView.setOnLongClickListener {
            holder.let { itemTouchHelper?.startDrag(it) }
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    init {
        addItemViewDelegate(object : ItemViewDelegate<AlbumAddEntity> {

            override fun getItemLayoutId(): Int = R.layout.recycler_item_album_add_video

            override fun convert(holder: ItemViewHolder, item: AlbumAddEntity, position: Int) {
                bindVideoItem(holder, item)
            }

            override fun isForViewType(item: AlbumAddEntity?, position: Int): Boolean {
                return item?.source_type == 2
            }

        })

        addItemViewDelegate(object : ItemViewDelegate<AlbumAddEntity> {
            override fun getItemLayoutId(): Int = R.layout.recycler_item_album_add_footer

            override fun convert(holder: ItemViewHolder, item: AlbumAddEntity, position: Int) {
            }

            override fun isForViewType(item: AlbumAddEntity?, position: Int): Boolean {
                return item?.source_type == -1
            }

        })

    }

    private fun bindVideoItem(holder: ItemViewHolder, entity: AlbumAddEntity) {
        holder.loadImage(R.id.iv_video_thumb, entity.cover_url,
                R.drawable.list_item_place_photo, 4)
        holder.setVisible(R.id.tv_album_snapchat, entity.show_type == 3)
        holder.convertView.setOnLongClickListener {
            holder.let { itemTouchHelper?.startDrag(it) }
            true
        }
    }
}
