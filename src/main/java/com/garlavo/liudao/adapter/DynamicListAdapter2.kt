/*
 * Binds one dynamic post's first-media thumbnail into a RecyclerView item, blurring it when that
 * media's show_type is 3 or higher and otherwise loading it normally with a placeholder that
 * depends on the post type.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder

class DynamicListAdapter2(context: Context, data: ArrayList<DynamicListEntity>, layoutId: Int)
    : CommonRecyclerAdapter<DynamicListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: ItemViewHolder, item: DynamicListEntity, position: Int) {
        // Both stay at their defaults when medias is null or empty, so the image then loads a null
        // thumb unblurred.
        var thumb: String? = null
        var showBlurred = false
        val medias = item.medias
        if (medias != null && medias.isNotEmpty()) {
            val media = medias[0]
            thumb = media.thumb
            // Only the first media decides blurring; later entries are never read.
            if (media.show_type >= 3) {
                showBlurred = true
            }
        }
        if (showBlurred) {
            viewHolder.setBlurImage(R.id.iv_dynamic_image, thumb, R.drawable.list_item_place_photo, 8)
        } else {
            // Type 3 posts get the travel placeholder, but only on this unblurred path.
            viewHolder.setImage(R.id.iv_dynamic_image, thumb, if (item.type == 3) R.drawable.list_dynamic_travel_place
            else R.drawable.list_item_place_photo, 8)
        }
    }
}
