/*
 * Drives the two-tab wallet pager. titles sets both the page count and the tab labels, and getItem
 * builds a new fragment whenever the pager asks for one. FragmentStatePagerAdapter can destroy and
 * recreate these fragments, so they should not rely on state handed to them by this adapter.
 */
package com.garlavo.liudao.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.garlavo.liudao.ui.wallet.MyBalanceFragment
import com.garlavo.liudao.ui.wallet.MyIncomeFragment
import com.garlavo.liudao.ui.wallet.WalletPresenter

class MyWalletPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("余额", "收益")

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment {
        // Position 0 is the balance tab, and any other position gives the income tab, in the same
        // order as the titles.
        return if (position == 0) {
            MyBalanceFragment()
        } else {
            MyIncomeFragment()
        }
    }

    /**
     * A position above 1 throws here, while getItem would still return the income tab.
     */
    override fun getPageTitle(position: Int) = titles[position]

    /**
     * This lets the tab fragments get a shared WalletPresenter from their host.
     */
    interface ParentPresenter {
        fun getPresenter(): WalletPresenter
    }
}
