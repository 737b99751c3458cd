/*
 * Fills each page of a looping pager with one user's avatar, flags, profile text and a formatted
 * distance. mViewPager is inherited from LoopPagerAdapter. Tapping a page moves that pager forward
 * by one item.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v4.view.ViewPager

import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.UserBannerEntity
import com.garlavo.liudao.widget.LoopPagerAdapter
import com.renvafen.adapter.pager.holder.BreakViewHolder

import java.text.DecimalFormat

class UserBannerAdapter(private val context: Context, viewPager: ViewPager)
    : LoopPagerAdapter<UserBannerEntity.User>(context,viewPager) {

    override fun getLayoutId(position: Int): Int = R.layout.list_item_user_banner

    override fun convert(viewHolder: BreakViewHolder, item: UserBannerEntity.User, position: Int) {
        convertUser(viewHolder,item,position)
    }

    private fun convertUser(viewHolder : BreakViewHolder, user : UserBannerEntity.User, position: Int){
        viewHolder.loadImage(R.id.iv_user_avatar,user.headimg,R.drawable.list_item_place_photo, 8,true,true,false,false)
        viewHolder.setVisible(R.id.iv_video_play,user.has_video == 1)
        viewHolder.setText(R.id.tv_user_sign,user.text)
        viewHolder.setText(R.id.tv_user_name,user.nickname)
        viewHolder.setVisible(R.id.iv_real_auth,user.album_auth == 1)
        viewHolder.setText(R.id.tv_user_year,user.year)
        viewHolder.setText(R.id.tv_user_height,user.height)
        viewHolder.setText(R.id.tv_user_job,user.job_name)
        viewHolder.setText(R.id.tv_user_city,"${user.city_name} \u00b7 ")
        val distance = user.distance
        // A negative distance shows a fixed string. A distance under 1000 shows whole meters, so
        // 850.6 becomes "850m". Anything larger is shown in kilometres with two decimals, so
        // 1234.0 becomes "1.23km".
        viewHolder.setText(R.id.tv_user_distance,if(distance < 0){
            "\u8ddd\u79bb\u4fdd\u5bc6"
        }else if(distance < 1000){
            "${(distance).toInt()}m"
        }else{
            "${DecimalFormat(".00").format(distance / 1000)}km"
        })
        // The listener is set again on every bind, which replaces the one left on a reused view.
        viewHolder.convertView.setOnClickListener {
            mViewPager.currentItem = mViewPager.currentItem + 1
        }
    }
}
