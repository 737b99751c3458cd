/*
 * Shows a list of income messages with pull-to-refresh. Loading starts with an automatic refresh
 * in initData. Each refresh calls refreshData, and onRefreshed builds the adapter stack on the
 * first pass and only notifies it afterwards, while onPageLoaded stops the spinner. Tapping a
 * message opens that user's home page through a visit guard. The nested Route class registers the
 * fragment under its router path.
 */
package com.garlavo.liudao.ui.message.income

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.IncomeMsgAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.IncomeMsgEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.HomeVisitGuard
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_income_msg.*

@PageName(value = "消息-收益")
class IncomeMsgFragment : BaseListFragment<IncomeMsgListPage, IncomeMsgAdapter>() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_income_msg

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            goBack()
        })
        // Manual pulls and autoRefresh both end up here, so every load goes through refreshData.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Starts the first refresh during data setup, so the list fills without the user pulling.
        pr_layout.autoRefresh()
    }

    override fun initView() {
        super.initView()
        // Each message the view model posts is shown as a toast. Using this fragment as the
        // lifecycle owner stops delivery once its lifecycle ends.
        viewModel.messageLiveData.observe(this, Observer {
            UiUtils.showToast(mContext, it)
        })
    }

    override fun onRefreshed() {
        // A null data means no adapter has been set yet, so this branch runs only on the first
        // refresh. The divider is added here once, because adding it on every refresh would stack
        // decorations.
        if (data == null) {
            setAdapter(IncomeMsgAdapter(mContext, viewModel.items, R.layout.recycler_item_income_msg))
            initLinearLayoutManager(rv_msg_list, RecyclerView.VERTICAL)
            rv_msg_list.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            // wraps the list adapter so an empty view is shown when there are no records
            initLoadMoreAdapter(object : EmptyViewAdapter(mContext, data) {
                override fun bindEmptyView(emptyView: View) {
                    super.bindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无记录～"
                }
            }.apply { setEmptyLayout(R.layout.view_loading_data_empty) })
            // The RecyclerView gets the wrapping adapter rather than IncomeMsgAdapter itself, so
            // the empty view can replace an empty list.
            rv_msg_list.adapter = getLoadMoreAdapter()
            data?.setListener(object : IncomeMsgAdapter.MessageClickListener {
                override fun onMessageClick(entity: IncomeMsgEntity) {
                    // Opens the home page for the tapped entry's user_id. HomeVisitGuard receives
                    // the id and sex as the interceptor for this navigation.
                    Router.getInstance()
                            .buildBundleRequest("liudao://user/home")
                            .withString("user_id", entity.user_id)
                            .setInterceptor(HomeVisitGuard(mContext, entity.user_id, entity.sex))
                            .setCallback(PostEventRouter())
                            .navigate()
                }

            })
        } else {
            // Later refreshes reuse the existing adapters and just redraw.
            getLoadMoreAdapter()?.notifyDataSetChanged()
        }


    }

    override fun onPageLoaded() {
        // Ends the pull-refresh animation once a page has loaded.
        pr_layout.finishRefresh()
    }

    // registers this fragment under its router path
    class Route : RouteRegister {
        override fun registerRoute(routerFragments: MutableMap<String, RouteMeta>) {
            (RouteMeta.of(RouteType.FRAGMENT, IncomeMsgFragment::class.java, "liudao://income")).apply {
                // The map is keyed by the meta's own path, so registering the same path again
                // replaces the earlier entry.
                routerFragments[this.path] = this
            }
        }

    }

}
