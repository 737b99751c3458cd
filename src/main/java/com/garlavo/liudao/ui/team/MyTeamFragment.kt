package com.garlavo.liudao.ui.team

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.TeamListPagerAdapter
import com.garlavo.liudao.adapter.TeamP2PPagerAdapter
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import kotlinx.android.synthetic.main.fragment_my_team.*

class MyTeamFragment : BaseFragment(), View.OnClickListener {

    // Registers this fragment class with the router so it can be built from its URI; the map entry
    // is keyed by the meta's own path.
    class Route : RouteRegistry {
        override fun registerRoute(meta: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, MyTeamFragment::class.java, "liudao://mine/team").let {
                meta[it.path] = it
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_team
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        btn_team_p2p.setOnClickListener(this)
        btn_team_def.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        val cfg = LiuDaoApplication.instance.appConfig?.display;
        // The mode switcher appears only when both flags equal 1; a null config makes every
        // comparison false, so it stays hidden. Example: team=1 and teamp2p=0 hides it.
        fl_my_team.setVisible(cfg?.team == 1 && cfg.teamp2p == 1)
        // The plain title is shown only when exactly one of the two team modes is enabled
        tv_title.setVisible(!(cfg?.team == 1 && cfg.teamp2p == 1) && (cfg?.teamp2p == 1 || cfg?.team == 1))
        // The title text depends on teamp2p alone, matching the mode chosen on the next line.
        tv_title.text = if (cfg?.teamp2p == 1) "一对一组队" else "我的组队"

        // Opens in one-to-one mode only when teamp2p is 1; otherwise, including a null config, the
        // plain team list is shown.
        switchTeamMode(cfg?.teamp2p == 1)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> pop()
            R.id.btn_team_p2p -> {
                switchTeamMode(true)
            }
            R.id.btn_team_def -> {
                switchTeamMode(false)
            }
            R.id.tv_right_title -> {
                // This title is visible only in one-to-one mode, so the settings route can be
                // reached only from there.
                Router.getInstance().buildRequest("liudao://setting/team/p2p")
                        .setCallback(FragmentRouter(this@MyTeamFragment))
                        .navigate()
            }
        }
    }

    // Every call, even for the mode already shown, installs a new adapter instance, so the pages
    // are rebuilt.
    private fun switchTeamMode(p2pMode: Boolean) {
        if (p2pMode) {
            btn_team_p2p.setBackgroundResource(R.drawable.btn_submit_selector)
            btn_team_p2p.isSelected = true
            btn_team_def.setBackgroundResource(R.drawable.transparent)
            btn_team_def.isSelected = false

            tv_right_title.setVisible(true)

            vp_my_team.adapter = TeamP2PPagerAdapter(childFragmentManager)
            // The adapter is set before setTabs and setViewPager so the tab strip reads the new
            // adapter's pages.
            tab_my_team.setTabs()
            tab_my_team.setViewPager(vp_my_team)
        } else {
            btn_team_p2p.setBackgroundResource(R.drawable.transparent)
            btn_team_p2p.isSelected = false
            btn_team_def.setBackgroundResource(R.drawable.btn_submit_selector)
            btn_team_def.isSelected = true

            tv_right_title.setVisible(false)

            vp_my_team.adapter = TeamListPagerAdapter(childFragmentManager)
            tab_my_team.setTabs()
            tab_my_team.setViewPager(vp_my_team)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
