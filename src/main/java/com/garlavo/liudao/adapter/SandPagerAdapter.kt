/*
 * Builds one sand list page per tab entry, passing each tab's numeric title to the fragment as its
 * "sand_type" argument and showing the subtitle as the page title. The tab list is replaced
 * wholesale through setTabs. It also declares callback interfaces for tab selection and for
 * controlling a tab layout.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.sand.SandListFragment
import com.renvafen.tablayout.model.TabEntry
import java.util.ArrayList

class SandPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private var tabs: ArrayList<TabEntry>? = null

    override fun getCount(): Int {
        // With no tabs set, the pager shows no pages.
        return tabs?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        val entry = tabs?.get(position)
        val args = Bundle()
        // The title must be integer text, since toInt throws otherwise; a null entry or title
        // yields type 0.
        args.putInt("sand_type", entry?.title?.toInt() ?: 0)
        return SandListFragment.newInstance(args)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Falls back to "tab" when there are no tabs or the entry has no subtitle.
        return tabs?.get(position)?.subtitle ?: "tab"
    }

    fun setTabs(tabs: ArrayList<TabEntry>?) {
        this.tabs = tabs
    }

    interface OnTabSelectedListener {
        fun onTabSelected(index: Int)
    }

    /**
     * Declared here without an implementation: it covers enabling swiping, registering a selection
     * listener and resetting.
     */
    interface TabLayoutCallback {
        fun setSwipeEnabled(enabled: Boolean)
        fun setSelectListener(listener: OnTabSelectedListener)
        fun reset()
    }
}
