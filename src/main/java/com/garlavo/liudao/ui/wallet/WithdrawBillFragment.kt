package com.garlavo.liudao.ui.wallet

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.WithdrawBillAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.router.annotation.Route
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_withdraw_bill.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

@Route(path = "liudao://withdrawal/bill")
class WithdrawBillFragment : BaseListFragment<WithdrawBillListPresenter, WithdrawBillAdapter>() {

    override fun getLayoutId() = R.layout.fragment_withdraw_bill

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        with(this) {
            setStatusBarColor(R.color.title_bar_color)
            title_bar.setLeftLayoutClickListener { finishPage() }


            pr_layout.setPullRefreshListener(object : PullRefreshListener() {
                override fun onRefresh() {
                    super.onRefresh()
                    refreshData()
                }
            })
        }
    }

    override fun loadInitialData(savedInstanceState: Bundle?) {
        super.loadInitialData(savedInstanceState)
        pr_layout.autoRefresh()
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.messageLiveData.observe(this, Observer<String> {
            UiUtils.showToast(context, it)
        })

    }

    override fun onRefreshed() {
        // The adapter chain is built once, on the first refresh; later refreshes only notify the
        // outer load-more adapter.
        if (data == null) {
            val listLayout = R.layout.recycler_item_withdraw_bill
            data = WithdrawBillAdapter(context, viewModel.items, listLayout)
            initLinearLayoutManager(rv_bill_list, RecyclerView.VERTICAL)
            rv_bill_list.addItemDecoration(
                DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color))
            )

            val emptyAdapter = object : EmptyViewAdapter(context, data) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无记录"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // Wrapping order is item adapter inside empty-view adapter inside load-more adapter;
            // the RecyclerView is given the outermost one.
            setAdapter(emptyAdapter)

            rv_bill_list.adapter = loadMoreAdapter
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The position passed to the item adapter's listener indexes its own items,
                    // not the wrapper rows; the entity is passed as a Parcelable to the detail
                    // page.
                    val entity = data?.getItem(position)
                    Router.getInstance().buildRequest("liudao://withdrawal/detail")
                        .withParcelable("withdraw_bill", entity)
                        .setCallback(FragmentRouter(this@WithdrawBillFragment))
                        .navigate()
                }

            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        // Stops the refresh indicator after a page load, whether it started from autoRefresh or a
        // user pull.
        pr_layout.finishRefresh()
    }

    // Registers this fragment under its router path so other screens can navigate here by URI.
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, WithdrawBillFragment::class.java, "liudao://withdrawal/bill")
            routeMap[meta.path] = meta
        }
    }
}
