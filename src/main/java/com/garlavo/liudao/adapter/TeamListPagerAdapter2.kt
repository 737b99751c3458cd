/*
 * Pages a view pager between two team lists built from the same fragment class. Each page's
 * fragment gets its page index as the team_type argument, and the page count follows the titles
 * array.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.team.TeamListFragment

class TeamListPagerAdapter2(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val titles = arrayOf("即将开始", "最新发布")
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putInt("team_type", position)
        return TeamListFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return titles.size
    }
}
