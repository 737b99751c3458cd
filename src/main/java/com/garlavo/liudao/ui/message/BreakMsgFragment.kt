package com.garlavo.liudao.ui.message

import android.os.Bundle
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakPagerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.tablayout.listener.TabSelectListener
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import kotlinx.android.synthetic.main.fragment_break_msg.*

class BreakMsgFragment : BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs on every view teardown, so leaving the screen marks the session as read even
        // if the user never opened the second tab.
        NIMSDK.getMsgService().clearUnreadCount("icebreak", SessionTypeEnum.P2P)
    }

    override fun getLayoutId(): Int = R.layout.fragment_break_msg

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        vp_break_msg.adapter = BreakPagerAdapter(childFragmentManager)
        tab_break_msg.setViewPager(vp_break_msg)
        tab_break_msg.setOnTabSelectListener(object : TabSelectListener {
            override fun onTabSelect(position: Int) {
                // Selecting a tab moves the tab strip to that position.
                tab_break_msg.setCurrentTab(position)
            }

            override fun onTabReselect(position: Int) {

            }

        })
        val msgUnreadCount = LiuDaoApplication.instance.msgUnread
        val unreadCount = msgUnreadCount?.icebreak
        // Index 1 is the second tab and takes the tab_2 field; if msgUnread or icebreak is null,
        // the badge shows 0.
        tab_break_msg.setMsgCount(1, unreadCount?.tab_2 ?: 0)
    }

    class Route : RouteRegistry {
        override fun registerRoute(route: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, BreakMsgFragment::class.java,
                    "liudao://icebreak").apply {
                route[this.path] = this
            }
        }
    }
}
