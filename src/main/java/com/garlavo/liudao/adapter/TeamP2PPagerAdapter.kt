/*
 * Pages the two peer-to-peer team lists, with the tab order depending on LocalDataCache.sex2.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ui.team.p2p.TeamP2PListFragment

class TeamP2PPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val titles = if (LocalDataCache.sex2 == 2) {
        arrayOf("我收到的", "我发起的")
    } else {
        arrayOf("我发起的", "我收到的")
    }
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // Mirrors the title swap. When sex2 is 2, position 0 gets team_type 2 and position 1 gets
        // 1; otherwise position + 1 gives 1 then 2. Either way, each title keeps the same
        // team_type.
        bundle.putInt("team_type",
                if (LocalDataCache.sex2 == 2) {
                    if (position == 0) 2 else 1
                } else {
                    position + 1
                }
        )
        return TeamP2PListFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return titles.size
    }
}
