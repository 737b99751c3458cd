/*
 * Hosts a ViewPager of impression-message pages under a tab strip, plus a title bar whose left
 * button pops this fragment. The pager and tabs are wired only after the enter animation ends.
 * Selecting a tab clears its badge. The second tab starts with an unread count taken from the
 * application's msgUnread, and it falls back to 0 if any link in that chain is null.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.AppResources.ViewIds
import com.garlavo.liudao.adapter.ImpressPagerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.tablayout.listener.OnTabSelectListener
import com.renvafen.widget.AppTitleBar

class ImpressMsgFragment: BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_impress_msg
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Pages go through childFragmentManager, so they belong to this fragment and not to its
        // host.
        view!!.findViewById<ViewPager>(ViewIds.vp_impress_msg).adapter = ImpressPagerAdapter(childFragmentManager)
        // The tabs are bound after the adapter is set, so the tab layout can read the pages.
        view!!.findViewById<ScaleTabLayout>(ViewIds.tab_impress_msg).setViewPager(view!!.findViewById(ViewIds.vp_impress_msg))
        view!!.findViewById<ScaleTabLayout>(ViewIds.tab_impress_msg).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Once the user visits a tab, its badge is removed.
                view!!.findViewById<ScaleTabLayout>(ViewIds.tab_impress_msg).hideMsg(position)
            }

            // Reselecting a tab does nothing.
            override fun onTabReselect(position: Int) {

            }

        })
        // Unread count shown on the second tab
        view!!.findViewById<ScaleTabLayout>(ViewIds.tab_impress_msg).showMsg(1,
                LiuDaoApplication.instance?.msgUnread?.impression?.tab_2 ?: 0)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The back button pops only this fragment off the stack.
        view!!.findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
    }

}
