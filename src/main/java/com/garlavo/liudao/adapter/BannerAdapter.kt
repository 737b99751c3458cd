/*
 * Fills looping banner pages. Every page uses the same layout and shows the banner image with a
 * placeholder, and a tap hands the banner to BannerClickHandler for navigation.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.BannerListEntity
import com.garlavo.liudao.router.BannerClickHandler
import com.garlavo.liudao.widget.LoopPagerAdapter
import com.renvafen.adapter.pager.holder.PagerHolder

class BannerAdapter(private val context: Context, pager: ViewPager) : LoopPagerAdapter<BannerListEntity>(context, pager) {

    /**
     * banner may be null here, and both the image URL and the click handler receive it as it is.
     */
    override fun bindBanner(viewHolder: PagerHolder, banner: BannerListEntity?, position: Int) {
        viewHolder.setImage(R.id.iv_banner_image, banner?.image, R.drawable.list_item_place_photo, 12)
        viewHolder.setOnClickListener(R.id.iv_banner_image, View.OnClickListener {
            BannerClickHandler(context, banner).navigate()
        })
    }

    override fun getLayoutId(position: Int): Int {
        return R.layout.list_item_dynamic_banner
    }

    /**
     * Typed entry point that forwards to bindBanner with the same position.
     */
    override fun convert(viewHolder: PagerHolder, o: BannerListEntity, position: Int) {
        val banner = o as BannerListEntity
        bindBanner(viewHolder, banner, position)
    }
}
