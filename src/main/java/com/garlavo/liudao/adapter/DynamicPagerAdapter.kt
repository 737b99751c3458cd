/*
 * Supplies the dynamic list tabs: three titled pages normally, or only the first one when a topic
 * id is given. Each page is a new DynamicListFragment built from a bundle.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.dynamic.DynamicListFragment

class DynamicPagerAdapter(fm: FragmentManager, private val topicId: String? = null) : FragmentStatePagerAdapter(fm) {
    private val titles = if(topicId == null) arrayOf("最新", "推荐", "关注") else arrayOf("最新")

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // The tab index doubles as dynamic_type, so 0, 1 and 2 follow the title order; topic_id is
        // put even when it is null.
        bundle.putInt("dynamic_type", position)
        bundle.putString("topic_id", topicId)
        return DynamicListFragment.newInstance(bundle)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int)
    }

    interface TabController {
        fun setTabListener(listener: OnTabSelectedListener)
        fun setScrollable(scrollable: Boolean)
    }

}
