package com.garlavo.liudao.ui.points

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.PointsBillAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_points_bill.*

class PointsBillFragment : BaseListFragment<PointsBillListPage, PointsBillAdapter>() {

    override fun getLayoutId(): Int = R.layout.fragment_points_bill

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Loading starts through the pull-refresh layout, so the list is filled on the same path
        // as a manual pull.
        pr_layout.autoRefresh()
    }

    override fun initView() {
        super.initView()
        viewModel.messageLiveData.observe(this, Observer {
            UiUtils.showToast(context, it)
        })
    }

    override fun onPageLoaded() {
        // Every page load, first or later, ends the pull-refresh indicator.
        pr_layout.stopRefresh()
    }

    override fun onRefreshed() {
        // The adapter chain is built once, on the first refresh; later refreshes only notify,
        // since the adapter wraps viewModel.items and sees new contents directly.
        if (data == null) {
            data = PointsBillAdapter(context, viewModel.items, R.layout.recycler_item_points_bill)
            initLinearLayoutManager(rv_bill_list, RecyclerView.VERTICAL)
            rv_bill_list.addItemDecoration(DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))

            // The empty-view wrapper sits around the bill adapter and is assigned to adapter; the
            // RecyclerView gets loadMoreAdapter, so the base class is expected to build that from
            // adapter.
            object : EmptyViewAdapter(context, data) {
                override fun onEmptyViewCreated(emptyView: View) {
                    super.onEmptyViewCreated(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    // The empty view's title is replaced each time it is created, so this text
                    // overrides the one in the layout.
                    tvEmptyTitle.text = "暂无记录"
                }
            }.let {
                it.setEmptyLayout(R.layout.view_loading_data_empty)
                setAdapter(it)
            }
            rv_bill_list.adapter = loadMoreAdapter
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goBack()
            }

        })

        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }

        })
    }

    // Registers this fragment's route path with the router.
    @Keep
    class Route : RouteRegister {
        override fun registerRoute(holder: MutableMap<String, RouteMeta>) {
            // The path string is the map key, so a second registration of the same path replaces
            // this one.
            RouteMeta.of(RouteType.FRAGMENT, PointsBillFragment::class.java, "liudao://points/bill").let {
                holder[it.path] = it
            }
        }

    }

}
