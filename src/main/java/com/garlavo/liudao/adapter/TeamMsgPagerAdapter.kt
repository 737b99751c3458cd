/*
 * Pages three message tabs; getItem builds a new fragment for each position and adds a
 * business_type argument where one is needed.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.message.TeamJoinedFragment
import com.garlavo.liudao.ui.message.TeamWithFragment

class TeamMsgPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val titles = arrayOf("报名消息", "入围通知", "最新推荐")
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // Position 0 opens TeamWithFragment with business_type 1, position 1 opens
        // TeamJoinedFragment with an empty bundle, and any other position, here 2, opens
        // TeamWithFragment with business_type 3.
        when (position) {
            0 -> {
                bundle.putInt("business_type", 1)
                return TeamWithFragment.newInstance(bundle)
            }
            1 -> return TeamJoinedFragment.newInstance(bundle)
            else -> {
                bundle.putInt("business_type", 3)
                return TeamWithFragment.newInstance(bundle)
            }
        }
    }

    override fun getCount(): Int {
        return titles.size
    }
}
