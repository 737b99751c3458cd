/*
 * Shows uploaded photo paths plus an add button. A registered delegate draws any string equal to
 * "add_photo" with the footer layout, and tapping it calls the listener. Every other string is
 * loaded as an image with a delete button that removes that entry. The add row appears only if the
 * data holds that marker.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.view.View
import com.garlavo.liudao.R
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.utils.UiUtils

class PhotoUploadAdapter(context: Context, data: ArrayList<String>, layoutId: Int) : CommonRecyclerAdapter<String>(context,
        data, layoutId) {
    /**
     * Null until setListener is called; while null, taps on the add row do nothing.
     */
    private var listener: AddPhotoListener? = null

    fun setListener(listener: AddPhotoListener) {
        this.listener = listener
    }

    init {
        addItemViewDelegate(object : ItemViewDelegate<String> {
            override fun getLayoutId(): Int {

                return R.layout.recycler_item_upload_photo_footer
            }

            /**
             * 是否是添加图片item
             */
            override fun isForViewType(`object`: String, position: Int): Boolean {

                // Exact string match, so a path equal to the marker would also be drawn as the add
                // button.
                return `object` == "add_photo"
            }

            override fun convert(viewHolder: ItemViewHolder, o: String, position: Int) {
                bindAddButton(viewHolder)
            }
        })
    }

    override fun convert(viewHolder: ItemViewHolder, item: String, position: Int) {
        UiUtils.loadImageNoCache(mContext, viewHolder.getView(R.id.iv_upload_photo), item, -1)
        viewHolder.setOnClickListener(R.id.iv_delete_photo, object : View.OnClickListener {
            override fun onClick(v: View) {
                // The index is found at click time rather than from position, since removals shift
                // rows; with duplicate paths indexOf removes the first copy.
                removeItem(mData.indexOf(item))
            }
        })
    }

    /**
     * 绑定添加图片
     */
    private fun bindAddButton(viewHolder: ItemViewHolder) {
        viewHolder.setOnClickListener(R.id.iv_add_photo, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener!!.onAddPhoto()
                }
            }
        })
    }

    interface AddPhotoListener {
        fun onAddPhoto()
    }
}
