package com.garlavo.liudao.ui.wallet

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.WalletBillAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.WalletBillEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.router.annotation.Param
import com.renvafen.router.annotation.Route
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_wallet_bill.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.router.ParamBinder

@Route(path = "liudao://wallet/bill")
class WalletBillFragment : BaseListFragment<WalletBillListModel, WalletBillAdapter>() {

    @JvmField
    @Param("bill_type")
    var billType = 0

    override fun getLayoutId() = R.layout.fragment_wallet_bill

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        with(this) {
            setStatusBarColor(R.color.title_bar_color)
            title_bar.setLeftLayoutClickListener { finishPage() }

            // Fills billType from the route's "bill_type" parameter, so it must run before the
            // value is copied to the view model and used to pick the title below.
            Router.getInstance().inject(this)
            viewModel.billType = billType
            title_bar.setTitle(
                when (billType) {
                    // Titles map billType 1, 2 and 3 to balance, earnings and red packet details;
                    // any other value, including the default 0, gets the generic list title.
                    1 -> "余额明细"
                    2 -> "收益明细"
                    3 -> "红包明细"
                    else -> "明细列表"
                }
            )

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
        // Starts the pull-refresh animation, which calls the listener's onRefresh and loads the
        // first page.
        pr_layout.autoRefresh()
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.messageLiveData.observe(this, Observer<String> {
            UiUtils.showToast(context, it)
        })

    }

    override fun onRefreshed() {
        // The adapter chain is built once, on the first refresh, when the view model's items
        // exist; later refreshes only notify the outer load-more adapter.
        if (data == null) {
            val listLayout = R.layout.recycler_item_wallet_bill
            data = WalletBillAdapter(context, viewModel.items, listLayout)
            initLinearLayoutManager(rv_bill_list, RecyclerView.VERTICAL)
            rv_bill_list.addItemDecoration(
                DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color))
            )

            val emptyAdapter = object : EmptyViewAdapter(context, data) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无明细"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // Wrapping order is item adapter inside empty-view adapter inside load-more adapter;
            // the RecyclerView must be given the outermost one.
            setAdapter(emptyAdapter)

            // Passes billType to the adapter so each row can format its amount for this bill type.
            data?.currencyType = billType
            rv_bill_list.adapter = loadMoreAdapter
            data?.setOnBillClickListener(object : WalletBillAdapter.BillClickListener {
                override fun onBillClick(entity: WalletBillEntity) {
                    // A related_user of "0" means the entry has no linked user, so tapping it does
                    // nothing.
                    if (entity.related_user != "0") {
                        // When a male viewer taps a bill row linked to another male user, a tip
                        // toast is shown instead of opening that user's home page; one's own entry
                        // always opens.
                        if (!LocalDataCache.isCurrentUser(entity.related_user)
                                && LocalDataCache.sex2 == 1 && entity.sex == 1
                        ) {
                            UiUtils.showToast(
                                context,
                                getString(R.string.view_males_user_home_tip)
                            )
                        } else {
                            Router.getInstance().buildRequest("liudao://user/home")
                                .withString("user_id", entity.related_user)
                                .setCallback(FragmentRouter(this@WalletBillFragment))
                                .navigate()
                        }
                    }
                }

            })
        } else {
            // Notifies the outermost wrapper so the empty and load-more views are re-evaluated
            // together with the items.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        pr_layout.finishRefresh()
    }

    // Registers this fragment under its router path so other screens can navigate here by URI.
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, WalletBillFragment::class.java, "liudao://wallet/bill")
            routeMap[meta.path] = meta
        }
    }
}

// Copies the router arguments into the annotated fields (named $Param for Router.inject; a
// nested Param would hide the @Param annotation).
class `WalletBillFragment$Param` : ParamBinder {
    override fun bindParam(target: Any) {
        val fragment = target as WalletBillFragment
        val arguments = fragment.arguments!!
        fragment.billType = arguments.getInt("bill_type")
    }
}
