/*
 * Binds album list items and lets the user reorder them by dragging. A long press hands the item's
 * holder to itemTouchHelper, which then drives the ItemTouchListener callbacks: onItemSelect
 * enlarges the item and pauses load-more, onItemMove swaps entries in dataList, and onItemClear
 * restores the item, refreshes and fires the move action. Every notification goes through the
 * separately assigned adapter field.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.widget.ItemTouchListener
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.wrapper.WrapperAdapter
import java.util.Collections

/**
 * description:albums adapter
 */

class AlbumListAdapter5(context: Context, list: ArrayList<AlbumListEntity>?, layoutRes: Int) : CommonRecyclerAdapter<AlbumListEntity>(context, list, layoutRes), ItemTouchListener {

    /**
     * Read once when the adapter is built, so later changes to album_auth in the cache do not
     * affect the AI and manual badges of this instance.
     */
    val albumAuth = LocalDataCache.userInfoTable.album_auth == 1

    /**
     * Receives every notify call and the load-more toggling; while null, moves still reorder
     * dataList but nothing is redrawn.
     */
    var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    /**
     * Must be set for a long press to start a drag; if it is null, the press is still consumed but
     * does nothing.
     */
    var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Invoked with the value 1 when a drag ends, after the refresh.
     */
    private var action: ((moveData: Any) -> Unit)? = null

    fun setOnMoveAction(action: (moveData: Any) -> Unit) {
        this.action = action
    }

    override fun onItemDismiss(position: Int) {

    }

    /**
     * Moves the item one neighbour swap at a time so the items in between keep their order: moving
     * 1 to 3 swaps (1,2) then (2,3), moving 3 to 1 swaps (3,2) then (2,1), and equal positions
     * change nothing.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(dataList, i, i + 1)
            }
        } else if (fromPosition >= toPosition + 1) {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(dataList, i, i - 1)
            }
        }
        adapter?.notifyItemMoved(fromPosition, toPosition)

    }

    override fun onItemSelect(viewHolder: RecyclerView.ViewHolder?) {
        val viewContainer = viewHolder?.itemView
        viewContainer?.animate()?.scaleX(1.2f)?.scaleY(1.2f)?.setDuration(200)?.start()
        if (adapter is WrapperAdapter) {
            val wrapperAdapter = adapter as WrapperAdapter
            wrapperAdapter.setLoadMoreEnabled(false)
        }
    }

    /**
     * Resets the scale at once, without animation, then re-enables load-more and redraws every row
     * so positions match the reordered dataList.
     */
    override fun onItemClear(viewHolder: RecyclerView.ViewHolder?) {
        val viewContainer = viewHolder?.itemView
        viewContainer?.scaleX = 1f
        viewContainer?.scaleY = 1f
        if (adapter is WrapperAdapter) {
            (adapter as WrapperAdapter).setLoadMoreEnabled(true)
        }
        adapter?.notifyDataSetChanged()
        action?.invoke(1)
    }

    override fun convert(viewHolder: ItemViewHolder, item: AlbumListEntity, position: Int) {

        val sourceType = item.source_type
        val showType = item.show_type
        viewHolder.setVisible(R.id.iv_video_play, sourceType == 2)
        // Show types 2 to 4 show the mask, icon and label together. Types 2 and 4 use the red
        // packet icon and type 3 falls to the else icon. For type 2 the label depends on source
        // type, 1 for photo and 2 for video, and any other combination gets an empty label.
        viewHolder.setVisible(R.id.view_album_mask, showType >= 2 && showType <= 4)
        viewHolder.setVisible(R.id.iv_album_type, showType >= 2 && showType <= 4)
        viewHolder.setImageResource(R.id.iv_album_type, when (showType) {
            2 -> R.drawable.list_album_red_packet
            4 -> R.drawable.list_album_red_packet
            else -> R.drawable.list_album_type_snapchat
        })
        viewHolder.setVisible(R.id.tv_album_type, showType >= 2 && showType <= 4)
        viewHolder.setText(R.id.tv_album_type, when {
            showType == 4 -> "红包即焚"
            showType == 3 -> "阅后即焚"
            sourceType == 1 && showType == 2 -> "红包照片"
            sourceType == 2 && showType == 2 -> "红包视频"
            else -> ""
        })
        // 图
        viewHolder.loadImage(R.id.iv_album_avatar, item.thumb, R.drawable.list_item_place_photo, 4)
        val authStats = item.auth_stats
        // Status 0 shows the checking badge whatever albumAuth is, while statuses 1 and 2 need
        // albumAuth as well.
        viewHolder.setVisible(R.id.tv_album_checking, authStats != null && authStats == 0)
        // ai鉴定
        viewHolder.setVisible(R.id.tv_ai_auth, albumAuth && authStats != null && authStats == 1)
        // 人工鉴定
        viewHolder.setVisible(R.id.tv_manual_auth, albumAuth && authStats != null && authStats == 2)

        viewHolder.setVisible(R.id.iv_album_move, item.change_album_type in 2..4)

        // Any item can start a drag this way, whether or not its move icon is visible.
        viewHolder.itemView.setOnLongClickListener {
            itemTouchHelper?.startDrag(viewHolder)
            true
        }

    }
}
