/*
 * Binds album rows the same way as the plain album list, then adds a lock badge driven by the
 * album's access code. Code 1 hides the badge. Code 2 shows a pay-lock icon with a coin price. Any
 * other code shows a plain lock icon with a request-to-view label.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.graphics.Color
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter

class AlbumLockAdapter(context: Context, data: ArrayList<UserHomeEntity.AlbumInfo>, layoutId: Int)
    : CommonRecyclerAdapter<UserHomeEntity.AlbumInfo>(context, data, layoutId) {

    override fun convert(holder: ItemViewHolder, info: UserHomeEntity.AlbumInfo, position: Int) {

        holder.loadImage(R.id.iv_album_cover, info.cover, R.drawable.list_item_place_photo, 24, Color.parseColor("#30000000"))
        holder.setText(R.id.tv_album_name, info.album_name)
        holder.setText(R.id.tv_album_like, "${info.praise}个赞")
        holder.setText(R.id.tv_photo_count, "照片 ${info.photo_num}")
        holder.setText(R.id.tv_video_count, "视频 ${info.video_num}")

        val access = info.access
        // Any access value other than 1 shows the badge, including unknown codes, which fall into
        // the request-to-view case below.
        holder.setVisible(R.id.tv_album_lock, access != 1)
        holder.setDrawables(R.id.tv_album_lock, 0, if (access == 2) R.drawable.ic_album_view_pay_lock else R.drawable.ic_album_view_lock, 0, 0)
        // For code 2 the text is formatDecimal(pay_money) followed by 金币解锁 (coins to unlock).
        // Every other code reads 申请查看 (request to view).
        holder.setText(R.id.tv_album_lock, if (access == 2) "${formatDecimal(info.pay_money)}金币解锁" else "申请查看")

    }

}
