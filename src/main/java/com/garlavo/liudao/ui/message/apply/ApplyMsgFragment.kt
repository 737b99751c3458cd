package com.garlavo.liudao.ui.message.apply

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ApplyPagerAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.tablayout.listener.TabSelectListener
import com.renvafen.widget.AppTitleBar

class ApplyMsgFragment : BaseFragment() {

    override fun initView(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(ViewIds.Id.title_bar)
                .setLeftLayoutClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pop()
                    }
                })
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // The pager uses childFragmentManager, so its page fragments are managed by this fragment
        // rather than by the activity.
        val adapter = ApplyPagerAdapter(childFragmentManager)
        view!!.findViewById<ViewPager>(ViewIds.Id.vp_apply_msg)
                .setAdapter(adapter)

        // Links the tab strip to the pager that was found by id and given its adapter just above.
        view!!.findViewById<ScaleTabLayout>(ViewIds.Id.tab_apply_msg)
                .setViewPager(view!!.findViewById(ViewIds.Id.vp_apply_msg))
        view!!.findViewById<ScaleTabLayout>(ViewIds.Id.tab_apply_msg)
                .setOnTabSelectListener(object : TabSelectListener {

                    // Selecting a tab moves the tab strip to that position. Reselecting the
                    // current tab does nothing.
                    override fun onTabSelect(position: Int) {
                        view!!.findViewById<ScaleTabLayout>(ViewIds.Id.tab_apply_msg)
                                .setCurrentTab(position)
                    }

                    override fun onTabReselect(position: Int) {

                    }

                })

        // When sex2 is 1, the pager opens on page 1. Any other value opens page 0.
        val sex = LocalDataCache.sex2
        view!!.findViewById<ViewPager>(ViewIds.Id.vp_apply_msg)
                .setCurrentItem(if (sex == 1) 1 else 0)

        // If msgUnread or its request is null, the safe calls make the badge count fall back to 0.
        val unread = LiuDaoApplication.instance.msgUnread?.request
        // The badge goes on the tab that is not opened first. When sex2 is 1, page 1 opens and tab
        // 0 shows tab_1. Otherwise page 0 opens and tab 1 shows tab_2.
        if (sex == 1) {
            view!!.findViewById<ScaleTabLayout>(ViewIds.Id.tab_apply_msg)
                    .showMsg(0, unread?.tab_1 ?: 0)
        } else {
            view!!.findViewById<ScaleTabLayout>(ViewIds.Id.tab_apply_msg)
                    .showMsg(1, unread?.tab_2 ?: 0)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_apply_msg

    open class Route : RouteRegister {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            // The route is stored in the map keyed by meta.path, so registering the same path
            // again replaces the earlier entry.
            val meta = RouteMeta.of(RouteType.FRAGMENT, ApplyMsgFragment::class.java, "liudao://request")
            routes[meta.path] = meta
        }
    }
}
