/*
 * Supplies three authentication pages to a ViewPager. Both the page count and the tab titles come
 * from the titles array, and getItem maps each index to a new fragment, so the order of titles
 * must match the order of the when branches.
 */
package com.garlavo.liudao.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.auth.AuthViewModel
import com.garlavo.liudao.ui.auth.CarAuthFragment
import com.garlavo.liudao.ui.auth.RealAuthFragment
import com.garlavo.liudao.ui.auth.WechatAuthFragment

class AuthPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("真实认证", "车辆认证", "微信认证")

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Position 0 gives the real-name page and 1 the vehicle page. Every other position falls to
     * the WeChat page, and each call builds a new instance.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> RealAuthFragment()
            1 -> CarAuthFragment()
            else -> WechatAuthFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    interface AuthPageProvider {
        fun createPage(): AuthViewModel
    }
}
