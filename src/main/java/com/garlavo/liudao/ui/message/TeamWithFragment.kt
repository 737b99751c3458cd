/*
 * Shows one tab's list of team messages, with pull-to-refresh and paging through BaseListFragment.
 * viewCreate wires the refresh and sets the view model's page3 from the arguments. onLazyInit
 * starts the first refresh, and onPageLoaded ends it. onRefreshed builds the adapter chain the
 * first time data arrives and only notifies it afterwards.
 */
package com.garlavo.liudao.ui.message

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.TeamMsgAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.TeamMsgEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * 报名消息 / 最新推荐 (TeamMsgPagerAdapter, tab "business_type" 1 or 3): the team messages of that tab.
 * A row opens the team, its avatar the user's home.
 */
class TeamWithFragment : BaseListFragment<TeamMsgListViewModel, TeamMsgAdapter>() {

    companion object {
        /**
         * The bundle is expected to carry "business_type", which viewCreate reads.
         */
        fun newInstance(args: Bundle): TeamWithFragment {
            val fragment = TeamWithFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_team_joined

    override fun viewCreate(savedInstanceState: Bundle?) {
        // A pull calls BaseListFragment's refreshData, which reloads from the first page.
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
        // The default of 1 applies only when there are no arguments; a bundle without the key
        // gives getInt's 0.
        viewModel.page3 = arguments?.getInt("business_type") ?: 1
    }

    override fun onLazyInit(savedInstanceState: Bundle?) {
        super.onLazyInit(savedInstanceState)
        // The first load starts here through the refresh layout, not in viewCreate.
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).initRefresh()
    }

    override fun onPageLoaded() {
        // Ends the refresh indicator whether the load brought rows or not.
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
    }

    override fun initView() {
        super.initView()
        viewModel.messageLiveData.observe(this, Observer { UiUtils.showToast(context, it) })
    }

    override fun onRefreshed() {
        // data is the adapter; it is null only before the first result, so the list, decoration
        // and listeners are set up exactly once.
        if (data == null) {
            // The adapter wraps viewModel.items itself, so later loads only need a notify and no
            // new list.
            data = TeamMsgAdapter(context, viewModel.items, R.layout.recycler_item_team_msg)
            val list = view!!.findViewById<RecyclerView>(R.id.rv_msg_list)
            initLinearLayoutManager(list, RecyclerView.VERTICAL)
            list.addItemDecoration(DividerDecoration(context, 0, 1, context!!.resources.getColor(R.color.line_color)))
            // Chain: TeamMsgAdapter inside EmptyViewAdapter inside the load-more adapter, and the
            // RecyclerView gets the outermost one; the empty view reads "暂无消息～" (no messages yet).
            initLoadMoreAdapter(object : EmptyViewAdapter(context, data) {
                override fun bindEmptyView(emptyView: View) {
                    super.bindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无消息～"
                }
            }.apply { setEmptyLayout(R.layout.view_loading_data_empty) })
            list.adapter = loadMoreAdapter
            // The position is looked up in data and not in loadMoreAdapter; team_id is passed even
            // when null.
            data?.setOnItemClickListener { _, position ->
                Router.getInstance().buildBundleRequest("liudao://team/detail")
                        .withParam("team_id", data?.getItem(position)?.team_id)
                        .setCallback(PostEventRouter())
                        .navigate()
            }
            data?.setListener(object : TeamMsgAdapter.OnAvatarClickListener {
                override fun onAvatarClick(m: TeamMsgEntity) {
                    Router.getInstance().buildBundleRequest("liudao://user/home")
                            .withParam("user_id", m.user_id)
                            .setCallback(PostEventRouter())
                            .navigate()
                }
            })
        } else {
            // The notify goes to the outer load-more adapter, which is the one the RecyclerView
            // holds.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }
}
