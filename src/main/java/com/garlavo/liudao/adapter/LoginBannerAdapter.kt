/*
 * Feeds login-banner entities to a looping ViewPager, with every page using one layout. bindBanner
 * chooses between a bundled drawable and a remote image for that layout's single ImageView.
 */
package com.garlavo.liudao.adapter

import android.content.Context
import android.support.v4.view.ViewPager
import com.garlavo.liudao.R
import com.garlavo.liudao.model.entity.LoginBannerEntity
import com.garlavo.liudao.widget.LoopPagerAdapter
import com.renvafen.adapter.pager.base.PagerViewHolder

class LoginBannerAdapter(context: Context, pager: ViewPager) : LoopPagerAdapter<LoginBannerEntity>(context, pager) {

    private val mContext: Context

    init {
        mContext = context
    }

    override fun getLayoutId(position: Int): Int {
        return R.layout.list_item_login_banner
    }

    // A local drawable takes precedence over a remote image
    override fun bindBanner(holder: PagerViewHolder, entity: LoginBannerEntity?, position: Int) {
        if (entity?.resId != null) {
            holder.setImageResource(R.id.iv_banner_image, entity.resId?:0)
        } else {
            // This branch also handles a null entity, which passes a null image, along with -1 as
            // the third argument to setImage.
            holder.setImage(R.id.iv_banner_image, entity?.image, -1)
        }
    }

}
