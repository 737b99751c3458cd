/*
 * Provides the two fixed tabs of the message screen: received requests at position 0 and the
 * user's own submissions at every other position. The state-saving pager base keeps each
 * fragment's saved state rather than the fragment itself.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.message.BreakReceivedFragment
import com.garlavo.liudao.ui.message.BreakSentFragment

class BreakPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val titles = arrayOf("我收到的", "我的投稿")

    override fun getCount() = titles.size

    override fun getItem(position: Int): Fragment {
        // Each fragment gets a fresh, empty Bundle, so no arguments separate pages beyond the
        // fragment class chosen.
        val args = Bundle()
        return when(position) {
            0 -> BreakReceivedFragment.newInstance(args)
            else -> BreakSentFragment.newInstance(args)
        }
    }

    override fun getPageTitle(position: Int) = titles[position]
}
