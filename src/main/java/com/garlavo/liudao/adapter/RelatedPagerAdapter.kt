/*
 * Builds three tabs over the user's own posts. Position 0 uses its own fragment type, while
 * positions 1 and 2 share MyRelatedFragment and differ only by the submit_type argument, 1 or 2.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.breaks.MyPublishedFragment
import com.garlavo.liudao.ui.breaks.MyRelatedFragment

class RelatedPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm){

    private val titles = arrayOf("我发布的", "我投稿的", "我围观的")

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> MyPublishedFragment()
            1 -> {
                val args = Bundle()
                args.putInt("submit_type", 1)
                MyRelatedFragment.newInstance(args)
            }
            else -> {
                val args = Bundle()
                args.putInt("submit_type", 2)
                MyRelatedFragment.newInstance(args)
            }
        }
    }

    /**
     * The titles array is read directly, so a position outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence = titles[position]

}
