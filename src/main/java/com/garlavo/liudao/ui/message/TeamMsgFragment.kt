/*
 * Hosts the pages of the team notice session under a title bar and a tab strip. initData attaches
 * the pager adapter to the ViewPager before binding the strip to it. Route registers the fragment
 * under the same path that MsgFragment builds for the "team" notice account.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.TeamMsgPagerAdapter
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import kotlinx.android.synthetic.main.fragment_team_msg.*

/**
 * 组队消息: the team session of the message tab, its pages in TeamMsgPagerAdapter (sign-ups,
 * shortlists, recommendations). Leaving it clears the session's unread count, as the break and
 * system message pages do.
 */
class TeamMsgFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_team_msg

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs every time the view is destroyed, so messages that arrived while the screen
        // was open also count as read.
        NIMSDK.getMsgService().clearUnreadCount("team", SessionTypeEnum.P2P)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        vp_team_msg.adapter = TeamMsgPagerAdapter(childFragmentManager)
        // The pager gets its adapter before the strip is bound, so the strip has pages to build
        // its tabs from.
        tab_team_msg.setViewPager(vp_team_msg)
    }

    class Route : RouteRegister {
        override fun registerRoute(table: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, TeamMsgFragment::class.java, "liudao://team")
            table[routeMeta.path] = routeMeta
        }
    }
}
