/*
 * Supplies the home screen's pager pages from a list of tab entries. It creates a fragment for
 * each tab based on the tab's title and labels the page with its subtitle. Until setTabs provides
 * a list, the pager has no pages.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.breaks.BreakHomeFragment
import com.garlavo.liudao.ui.dynamic.DynamicHomeFragment
import com.garlavo.liudao.ui.team.TeamHomeFragment
import com.renvafen.tablayout.model.TabEntry
import java.util.ArrayList

class HomePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private var tabs: ArrayList<TabEntry>? = null

    override fun getCount(): Int {
        return tabs?.size ?: 0
    }

    /**
     * Title "1" yields the dynamic home page and "2" the break home page. Any other title, null
     * included, yields the team home page; each page gets a new empty Bundle.
     */
    override fun getItem(position: Int): Fragment {
        val tabEntry: TabEntry? = tabs?.get(position)
        val bundle = Bundle()
        return when (tabEntry?.title) {
            "1" -> {
                DynamicHomeFragment.newInstance(bundle)
            }
            "2" -> {
                BreakHomeFragment.newInstance(bundle)
            }
            else -> {
                TeamHomeFragment.newInstance(bundle)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Falls back to "tab" when either the list or the subtitle is null.
        return tabs?.get(position)?.subtitle ?: "tab"
    }

    /**
     * Only stores the list; the pager picks up a changed page count after notifyDataSetChanged is
     * called.
     */
    fun setTabs(tabs: ArrayList<TabEntry>?) {
        this.tabs = tabs
    }

}
