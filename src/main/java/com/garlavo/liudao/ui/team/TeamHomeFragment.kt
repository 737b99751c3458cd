/*
 * Shows the team list as a tabbed pager that opens on page index 1, with an optional filter button
 * whose popup reports how many conditions are chosen. The pager is built lazily in initLazyData,
 * while initView only wires the filter button. The filter popup is opened from the callback of a
 * user-auth route interceptor rather than directly from the click. A "refresh_team_list" string on
 * the shared RxBus moves the pager back to page 1. The subscription is registered under this
 * fragment and dropped in onDestroyView.
 */
package com.garlavo.liudao.ui.team

import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.TeamListPagerAdapter2
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.guard.UserAuthRouteInterceptor
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.AnimatedPopup
import com.garlavo.liudao.widget.TeamChoiceDialog
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.RouteCallback2
import kotlinx.android.synthetic.main.fragment_team_home.*

class TeamHomeFragment : BaseFragment() {

    // Created on the first open and reused afterwards, so its result listener is attached once and
    // the popup is not rebuilt between openings.
    private var choiceDialog: AnimatedPopup? = null

    companion object {
        fun newInstance(args: Bundle): TeamHomeFragment {
            val fragment = TeamHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_team_home
    }

    override fun registerEvents() {
        super.registerEvents()
        val disposable = RxBus.getInstance().toObservable(String::class.java)
            .subscribeWith(object : RxBusObserver<String>() {
                override fun onEvent(action: String) {
                    when (action) {
                        "refresh_team_list" -> {
                            // Returns to the same page that initLazyData opens on.
                            vp_team.currentItem = 1
                        }
                    }
                }
            })
        // Stored under this fragment as the key so the unregister call in onDestroyView can
        // release it.
        RxBus.getInstance().register(this, disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getInstance().unregister(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        ll_team_choice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog is created and shown inside this interceptor's callback, not in the
                // click handler itself.
                UserAuthRouteInterceptor(context).setCallback(object : RouteCallback2 {
                    override fun onCallback() {
                        if (choiceDialog == null) {
                            choiceDialog = TeamChoiceDialog(context)
                                .inflateView()
                                .setListener(object : AnimatedPopup.OnResultListener {
                                    override fun onResult(count: Int) {
                                        // Example: count 3 marks the button selected, hides the
                                        // tag icon and shows a badge reading 3; count 0 reverses
                                        // this, though the hidden badge text is still set to 0.
                                        val flag = count > 0
                                        ll_team_choice.isSelected = flag
                                        iv_choice_tag.setVisible(!flag)
                                        tv_condition_count.setVisible(flag)
                                        tv_condition_count.text = count.toString()
                                    }
                                })
                        }

                        choiceDialog?.show()
                    }
                })
            }
        })
    }

    override fun initLazyData(savedInstanceState: Bundle?) {
        super.initLazyData(savedInstanceState)

        vp_team.adapter = TeamListPagerAdapter2(childFragmentManager)
        tab_team.setViewPager(vp_team)
        vp_team.currentItem = 1

        val cfg = LiuDaoApplication.instance.appConfig?.display;
        // The filter button is shown only when select_team is 1; a null config hides it.
        ll_team_choice.setVisible(cfg?.select_team == 1)
    }
}
