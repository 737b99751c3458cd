/*
 * Binds an album's upload list: items with source_type 2 get the video layout and bindVideo, items
 * with -1 get a footer layout with nothing bound, and convert binds photos. Every delete button
 * removes its own item from the list and then tells the optional OnDeleteListener.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.AlbumAddEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemDelegate
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

/*
 相册添加列表:照片、视频和末尾条目
 */
class AlbumAddAdapter : CommonRecyclerAdapter<AlbumAddEntity> {

    /**
     * Stays null until setListener is called; deletes still remove the item, just with no
     * callback.
     */
    private var listener : OnDeleteListener? = null

    init {
        // 多种条目类型
        addItemViewDelegate(object : ItemDelegate<AlbumAddEntity> {
            // A null item gives null == 2, which is false, so it matches neither delegate.
            override fun isForViewType(item: AlbumAddEntity?, position: Int): Boolean {
                return item?.source_type == 2
            }

            override fun getItemLayoutId(): Int {
               return R.layout.recycler_item_discover_up_video
            }

            override fun convert(viewHolder: ItemViewHolder, item: AlbumAddEntity, position: Int) {
                bindVideo(viewHolder,item)
            }
        })
        addItemViewDelegate(object : ItemDelegate<AlbumAddEntity> {
            override fun isForViewType(item: AlbumAddEntity?, position: Int): Boolean {
                return item?.source_type == -1
            }

            override fun getItemLayoutId(): Int {
                return R.layout.recycler_item_discover_up_footer
            }

            // The footer has no data to show, so nothing is bound.
            override fun convert(holder: ItemViewHolder, t: AlbumAddEntity, position: Int) {
            }
        })
    }

    constructor(context: Context, data: ArrayList<AlbumAddEntity>?, layoutId: Int): super(context, data, layoutId)

    fun setListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    interface OnDeleteListener {
        fun onDelete(item: AlbumAddEntity)
    }

    override fun convert(viewHolder: ItemViewHolder, item: AlbumAddEntity, position: Int) {
        viewHolder.loadImage(R.id.iv_upload_photo, item.source_url2, R.drawable.list_item_place_photo)
        // The index is looked up when clicked rather than taken from position, because earlier
        // deletes shift positions; the callback runs only after removeItem.
        viewHolder.setOnClick(R.id.iv_delete_photo, View.OnClickListener {
            removeItem(dataList.indexOf(item))
            listener?.onDelete(item)
        })
    }

    /**
     * Same delete flow as convert, but for the video cover and its own delete button.
     */
    private fun bindVideo(holder: ItemViewHolder, item: AlbumAddEntity) {
        holder.loadImage(R.id.iv_video_thumb, item.cover_url, R.drawable.list_item_place_photo)
        holder.setOnClick(R.id.iv_delete_video, View.OnClickListener {
            removeItem(dataList.indexOf(item))
            listener?.onDelete(item)
        })
    }
}
