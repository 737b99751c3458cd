/*
 * Supplies a two-page pager: page 0 is built by ApplyReceivedFragment and every other position by
 * ApplySentFragment, and the page count and tab titles both come from one titles array.
 */
package com.garlavo.liudao.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.message.apply.ApplyReceivedFragment
import com.garlavo.liudao.ui.message.apply.ApplySentFragment

class ApplyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("我收到的", "我请求的")

    /**
     * The page count follows the titles array, so adding a title adds a page that getItem fills
     * with ApplySentFragment.
     */
    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment {
        // Each call makes a new, empty Bundle for the fragment it builds.
        val bundle = Bundle()
        when(position){
            0 -> return ApplyReceivedFragment.newInstance(bundle)
            else -> return ApplySentFragment.newInstance(bundle)
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Throws ArrayIndexOutOfBoundsException for any position outside 0 to 1.
        return titles.get(position)
    }
}
