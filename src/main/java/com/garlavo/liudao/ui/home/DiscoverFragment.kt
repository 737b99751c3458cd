/*
 * Hosts the discover screen: a pager whose tabs are chosen from the app config, plus a publish
 * button. The button opens a dialog whose three choices route to the break, dynamic or team
 * publish screens. Each route goes through PublishAccessInterceptor. The button is wired in
 * initView, while the tabs and pager adapter are built later in onLazyInitView, so they exist only
 * once lazy initialisation runs.
 */
package com.garlavo.liudao.ui.home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.ImageButton
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.HomePagerAdapter
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.guard.PublishAccessInterceptor
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.DiscoverPublishDialog
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.router.RouteCallback
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.tablayout.model.TabEntry

class DiscoverFragment: BaseFragment() {

    companion object {
        /**
         * Attaches an empty argument bundle. The fragment reads no arguments.
         */
        fun newInstance(): DiscoverFragment {
            val args = Bundle()
            val fragment = DiscoverFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // Uses view!!, so this must run only after the fragment's view is created.
        view!!.findViewById<ImageButton>(R.id.ib_discover_publish)
            .setOnClickListener {
                DiscoverPublishDialog(context)
                    .builder()
                    .setType(view!!.findViewById<ScaleTabLayout>(R.id.tab_discover).currentTab + 1)
                    .setListener(object : DiscoverPublishDialog.PublishActionListener {
                        override fun onBreakPublish() {
                            // Uses PostEventRouter as the route callback, so the found target is
                            // handled there and not started from this fragment.
                            Router.getInstance()
                                .buildRequest("liudao://break/publish")
                                .addInterceptor(PublishAccessInterceptor(context))
                                .setCallback(PostEventRouter())
                                .navigate()
                        }

                        override fun onDynamicPublish() {
                            Router.getInstance()
                                .buildRequest("liudao://dynamic/publish")
                                .addInterceptor(PublishAccessInterceptor(context))
                                .setCallback(object : RouteCallback {
                                    // Both casts throw if parentFragment or the found fragment is
                                    // null or not a BaseFragment.
                                    override fun onFound(fragment: Fragment?) {
                                        // Open the target from the parent so it covers the whole home screen
                                        (parentFragment as BaseFragment).extraTransaction()
                                            .setCustomAnimations(
                                                R.anim.v_fragment_enter, R.anim.v_fragment_exit,
                                                R.anim.v_fragment_pop_enter, R.anim.v_fragment_pop_exit
                                            )
                                            .start(fragment as BaseFragment)
                                    }
                                })
                                .navigate()
                        }

                        override fun onTeamPublish() {
                            Router.getInstance()
                                .buildRequest("liudao://team/publish")
                                .addInterceptor(PublishAccessInterceptor(context))
                                .setCallback(PostEventRouter())
                                .navigate()
                        }
                    }).setCanceledOnTouchOutside(true)
                    .show()
                // Recorded on every button press, right after the dialog is shown and whatever the
                // user later picks.
                StatsTracker.getInstance()
                    .newEvent("click_square_Publishbtn")
                    .put("user_id", LocalDataCache.userId)
                    .send()
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discover
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Tabs are added in fixed order "1", "2", "3". Each is added only when its display flag
        // equals 1. A null config or display leaves the list empty.
        val tabs = ArrayList<TabEntry>()
        val cfg = LiuDaoApplication.instance.appConfig
        cfg?.display?.let {
            if (it.bubble == 1) {
                tabs.add(TabEntry("1", ""))
            }
        }
        cfg?.display?.let {
            if (it.ice == 1) {
                tabs.add(TabEntry("2", ""))
            }
        }
        cfg?.display?.let {
            if (it.team == 1) {
                tabs.add(TabEntry("3", ""))
            }
        }
        // let runs setTabs on the adapter and then returns the same adapter, so the pager never
        // sees it without tabs.
        view!!.findViewById<ViewPager>(R.id.vp_discover)
                .adapter = HomePagerAdapter(childFragmentManager).let {
            it.setTabs(tabs)
            it
        }
        // Bound after the adapter is set, so the tab layout can read the pages the adapter
        // provides.
        view!!.findViewById<ScaleTabLayout>(R.id.tab_discover)
            .setViewPager(view!!.findViewById(R.id.vp_discover))
    }

}
