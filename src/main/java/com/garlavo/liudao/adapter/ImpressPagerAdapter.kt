/*
 * Feeds a two-page pager of impression lists, with getCount tied to the titles array so pages and
 * titles stay matched. Each page is a new fragment created with empty arguments.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.message.impress.ImpressReceivedFragment
import com.garlavo.liudao.ui.message.impress.ImpressWaitFragment

class ImpressPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("待评价", "对我的印象")

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Any position other than 0 gets the received page.
            0 -> ImpressWaitFragment.newInstance(Bundle())
            else -> ImpressReceivedFragment.newInstance(Bundle())
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
