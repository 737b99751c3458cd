/*
 * Supplies two team-list pages whose tab order depends on LocalDataCache.sex2, mapping each
 * position to a team_type for a new TeamListFragment.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ui.team.TeamListFragment

class TeamListPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = if (LocalDataCache.sex2 == 2) arrayOf("我报名的", "我发起的") else arrayOf("我发起的", "我报名的")

    override fun getCount() = titles.size

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // With sex2 == 2, position 0 gets type 3 and position 1 type 2; otherwise position 0 gets
        // 2 and position 1 gets 3, so each title keeps the same type.
        val teamType = if (LocalDataCache.sex2 == 2) {
            if (position == 0) 3 else 2
        } else {
            position + 2
        }
        bundle.putInt("team_type", teamType)
        return TeamListFragment.newInstance(bundle)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
