/*
 * Shows the user's album as drag-sortable cards and mirrors each reorder into dataList. A long
 * press starts a drag through the ItemTouchHelper from setItemTouchHelper, and its callbacks come
 * back through ItemTouchListener. onItemSelect enlarges the card and turns load-more off.
 * onItemMove swaps entries, and onItemClear restores the card, turns load-more on, refreshes and
 * fires the action. Change notices go to the adapter from setWrappedAdapter, not to this one.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.ImageView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.widget.ItemTouchListener
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.holder.ItemViewHolder
import com.renvafen.adapter.recyclerview.wrapper.WrapperAdapter
import com.renvafen.utils.ScreenAdapter
import java.util.ArrayList
import java.util.Collections

/**
 * @description 用户相册,可拖动排序
 */
class AlbumListAdapter3(context: Context, list: ArrayList<AlbumListEntity>?, itemResId: Int)
    : CommonRecyclerAdapter<Any>(context, list as List<Any>?, itemResId), ItemTouchListener {
    /**
     * Reference width for the image; row height is scaled from it by the entity's aspect ratio.
     */
    private val defaultSize: Int = ScreenAdapter.adaptWidth(334)
    private var albumId: String? = null

    private var albumAuthEnabled = false

    private var listener: OnEditListener? = null

    private var itemTouchHelper: ItemTouchHelper? = null

    private var wrappedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    private var action: ((Any) -> Unit)? = null

    init {
        // Read once at construction, so a later change to album_auth doesn't reach an existing
        // adapter.
        albumAuthEnabled = LocalDataCache.userInfoTable.album_auth == 1
    }

    override fun getItemCount(): Int {
        val count = super.getItemCount()
        // Load-more is off while the list is empty and on once it has items, re-checked on every
        // count query.
        if (wrappedAdapter is WrapperAdapter) {
            (wrappedAdapter as WrapperAdapter).setLoadMoreEnabled(count > 0)
        }
        return count
    }

    fun getItemTouchHelper(): ItemTouchHelper? {
        return itemTouchHelper
    }

    override fun onItemDismiss(position: Int) {

    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            // Positions are the wrapped adapter's, one more than the dataList index. Moving down
            // bubbles the item forward: from 1 to 3 swaps 0↔1 then 1↔2, so index 0 ends at index
            // 2.
            for (i in (fromPosition - 1) until (toPosition - 1)) {
                Collections.swap(dataList, i, i + 1)
            }
        } else {
            // Moving up bubbles backward: from 3 to 1 swaps 2↔1 then 1↔0, so index 2 ends at index
            // 0, again to - 1.
            var i = fromPosition - 1
            while (i >= toPosition) {
                Collections.swap(dataList, i, i - 1)
                i--
            }
        }
        // Only the wrapped adapter is notified; without one the data moves but no row animates.
        wrappedAdapter?.notifyItemMoved(fromPosition, toPosition)
    }

    fun setWrappedAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
        wrappedAdapter = adapter
    }

    override fun onItemClear(holder: RecyclerView.ViewHolder?) {
        holder?.itemView?.apply {
            // Undoes the 1.2 enlargement from onItemSelect directly, without animation.
            scaleX = 1f
            scaleY = 1f
        }
        if (wrappedAdapter is WrapperAdapter) {
            (wrappedAdapter as WrapperAdapter).setLoadMoreEnabled(true)
        }
        // Full refresh after the drop, then the action receives 1.
        wrappedAdapter?.notifyDataSetChanged()
        action?.invoke(1)
    }

    fun setItemTouchHelper(itemTouchHelper: ItemTouchHelper?) {
        this.itemTouchHelper = itemTouchHelper
    }

    override fun onItemSelect(holder: RecyclerView.ViewHolder?) {
        holder?.itemView?.apply {
            // Load-more is kept off for the whole drag until onItemClear.
            animate().scaleX(1.2f).scaleY(1.2f).setDuration(200L).start()
        }
        if (wrappedAdapter is WrapperAdapter) {
            (wrappedAdapter as WrapperAdapter).setLoadMoreEnabled(false)
        }
    }

    fun setListener(listener: OnEditListener) {
        this.listener = listener
    }

    fun bindAlbum(viewHolder: ItemViewHolder, entity: AlbumListEntity, position: Int) {
        val sourceType = entity.source_type
        val showType = entity.show_type
        // 视频显示播放图标
        viewHolder.setVisible(R.id.iv_video_play, sourceType == 2)
        // show_type 2 to 4 shows mask, type icon and label together; 2 and 4 use the red-packet
        // icon, 3 the other one.
        viewHolder.setVisible(R.id.view_album_mask, showType in 2..4)
        viewHolder.setVisible(R.id.iv_album_type, showType in 2..4)
        val iconRes = when (showType) {
            2, 4 -> {
                R.drawable.list_album_red_packet
            }
            else -> {
                R.drawable.list_album_type_snapchat
            }
        }
        viewHolder.setImageResource(R.id.iv_album_type, iconRes)
        viewHolder.setVisible(R.id.tv_album_type, showType in 2..4)
        // Label follows show_type; for 2 it also depends on source_type 1 (photo) or 2 (video),
        // otherwise empty.
        val type = when (showType) {
            4 -> "红包即焚"
            3 -> "阅后即焚"
            2 -> {
                if (sourceType == 1) {
                    "红包照片"
                } else if (sourceType == 2) {
                    "红包视频"
                } else {
                    ""
                }
            }
            else -> {
                ""
            }
        }
        viewHolder.setText(R.id.tv_album_type, type)

        val image = viewHolder.findView(R.id.iv_album_avatar) as ImageView
        val params = image.layoutParams
        val width = if (entity.width == 0) defaultSize.toFloat() else entity.width.toFloat()
        val height = if (entity.height == 0) defaultSize else entity.height
        // Keeps the aspect ratio at defaultSize width: 1000×1500 gives 1.5 × defaultSize. A 0×0
        // entity gets a square; width 0 alone yields the raw height.
        params.height = (height / width * defaultSize).toInt()
        viewHolder.loadImageWithFlags(R.id.iv_album_avatar, entity.thumb, R.drawable.list_item_place_photo, 4, true, true, false, false)
        viewHolder.setVisible(R.id.tv_album_desc, !entity.text.isNullOrEmpty())
        viewHolder.setText(R.id.tv_album_desc, entity.text)
        viewHolder.setSelected(R.id.tv_album_like, entity.is_praise == 1)
        viewHolder.setText(R.id.tv_album_like, "${entity.praise_num}")
        val state = entity.auth_stats
        // auth_stats 0 always shows the pending icon; 1 and 2 show their icons only when
        // albumAuthEnabled.
        viewHolder.setVisible(R.id.iv_album_checking, state != null && state == 0)
        viewHolder.setVisible(R.id.iv_ai_auth, albumAuthEnabled && state != null && state == 1)
        viewHolder.setVisible(R.id.iv_manual_auth, albumAuthEnabled && state != null && state == 2)
        // Tags the card whose album_id equals the id from setAlbumId.
        viewHolder.setVisible(R.id.iv_cover_tag, entity.album_id == albumId)

        viewHolder.getConvertView().setOnLongClickListener {
            // Without an ItemTouchHelper the long press does nothing, yet it is still consumed.
            itemTouchHelper?.startDrag(viewHolder)
            true
        }
        viewHolder.setOnClickListener(R.id.iv_album_edit, View.OnClickListener {
            listener?.onEdit(entity)
        })
    }

    override fun convert(viewHolder: ItemViewHolder?, item: Any?, position: Int) {
        bindAlbum(viewHolder!!, item as AlbumListEntity, position)
    }

    fun setAlbumId(albumId: String?) {
        this.albumId = albumId
    }

    fun setAction(action: ((Any) -> Unit)) {
        this.action = action
    }

    interface OnEditListener {
        fun onEdit(entity: AlbumListEntity)
    }
}
