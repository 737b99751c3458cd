/*
 * Binds one album entry per list row: the cover image, the album name, and the like, photo and
 * video counts. Each count gets a Chinese label, so a praise value of 12 reads "12个赞" (12 likes).
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter

class AlbumAdapter3(context: Context, list: ArrayList<UserHomeEntity.AlbumInfo>?, layoutId: Int)
    : CommonRecyclerAdapter<UserHomeEntity.AlbumInfo>(context, list, layoutId) {

    override fun convert(holder: ItemViewHolder, info: UserHomeEntity.AlbumInfo, position: Int) {

        // The placeholder drawable and the number and colour arguments go straight to loadImage,
        // which decides how they are used.
        holder.loadImage(R.id.iv_album_cover, info.cover, R.drawable.list_item_place_photo, 16, Color.parseColor("#20000000"))
        holder.setText(R.id.tv_album_name, info.album_name)
        holder.setText(R.id.tv_album_like, "${info.praise}个赞")
        holder.setText(R.id.tv_photo_count, "照片 ${info.photo_num}")
        holder.setText(R.id.tv_video_count, "视频 ${info.video_num}")

    }

}
