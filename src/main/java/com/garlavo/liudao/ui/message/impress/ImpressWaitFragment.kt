/*
 * Shows the list of impression messages for tab 1, with pull-to-refresh and paging from
 * ImpressViewModel. setupView sets the tab, and loadData then starts the first load through the
 * layout's autoRefresh. A pull calls refreshData. onRefreshed builds the adapter chain once and
 * afterwards only notifies it, and onPageLoaded stops the refresh indicator. An RxBus
 * subscription, registered in subscribeEvents and released in onDestroyView, triggers the same
 * auto-refresh when "refresh_impress_wait" arrives. Tapping a row opens the edit route for that
 * user, and the adapter's listener opens the user's home page.
 */
package com.garlavo.liudao.ui.message.impress

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.ImpressNoticeAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * 印象待评价列表
 */
@PageName("消息-印象")
class ImpressWaitFragment : BaseListFragment<ImpressViewModel, ImpressNoticeAdapter>() {

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the subscription that subscribeEvents registered under this fragment as its
        // key.
        RxBus.getInstance().unregister(this)
    }

    override fun setupView(savedInstanceState: Bundle?) {
        requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(
                object : PullRefreshListener() {
                    override fun onRefresh() {
                        super.onRefresh()
                        refreshData()
                    }
                })
        // Set here so it is in place before loadData's autoRefresh leads to requestPage.
        viewModel.tab = 1
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        // The first load goes through the layout's refresh rather than a direct refreshData call,
        // so the refresh indicator shows during it.
        requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
    }

    override fun initView() {
        super.initView()
        // Shows errors that the ViewModel writes to messageLiveData, for example from
        // submitImpress, loadLabels or updateImpressStatus.
        viewModel.messageLiveData.observe(this, Observer<String> { s -> UiUtils.showToast(context, s) })
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        RxBus.getInstance().register(
                this,
                RxBus.getInstance().toObservable(String::class.java).subscribeWith(object : RxBusObserver<String>() {
                    override fun onEvent(action: String) {
                        when (action) {
                            "refresh_impress_wait" -> {
                                // Uses view?. because the event can arrive when the fragment has
                                // no view, and then it does nothing.
                                val pullRefreshLayout = view?.findViewById<PullRefreshLayout>(R.id.pr_layout)
                                pullRefreshLayout?.autoRefresh()
                            }
                        }
                    }
                }))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_impress_wait
    }

    override fun onRefreshed() {
        // A null data means this is the first result, so the adapters and RecyclerView are set up
        // once here.
        if (data == null) {
            // The adapter is built on viewModel.getItems(), and the else branch only notifies, so
            // it relies on later pages landing in that same list.
            data = ImpressNoticeAdapter(context, viewModel.getItems(), R.layout.recycler_item_impress_wait)
            initLinearLayoutManager(requireView().findViewById(R.id.rv_msg_list), RecyclerView.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.rv_msg_list).addItemDecoration(DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
            // Wrapping order: ImpressNoticeAdapter inside EmptyViewAdapter inside loadMoreAdapter;
            // the RecyclerView gets the outermost one.
            val emptyViewAdapter = object : EmptyViewAdapter(context, data) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无待评价～"
                }
            }
            emptyViewAdapter.setEmptyView(R.layout.view_loading_data_empty)
            initLoadMoreAdapter(emptyViewAdapter)
            requireView().findViewById<RecyclerView>(R.id.rv_msg_list).adapter = loadMoreAdapter

            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val item = data?.getItem(position)
                    // Position indexes data, the inner adapter. user_sex falls back to 0 when item
                    // or its sex is null; the other params are passed even when null.
                    Router.getInstance().buildRequest("liudao://impress/edit")
                            .withParam("user_id", item?.user_id)
                            .withParam("user_name", item?.nickname)
                            .withParam("user_sex", item?.sex ?: 0)
                            .withParam("head_image", item?.headImage)
                            .withCallback(PostEventRouter())
                            .navigate()
                }

            })
            data?.setListener(ImpressNoticeAdapter.ImpressNoticeListener { item ->
                Router.getInstance().buildRequest("liudao://user/home")
                        .withParam("user_id", item.user_id)
                        .withCallback(PostEventRouter())
                        .navigate()
            })
        } else {
            // Later refreshes and pages notify the outermost adapter so the empty view and
            // load-more footer are updated too.
            loadMoreAdapter?.notifyDataSetChanged()
        }

    }

    override fun onPageLoaded() {
        // Called after each page load to stop the refresh started by autoRefresh or a pull.
        requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
    }

    companion object {

        /**
         * The args are stored as fragment arguments; nothing in this class reads them.
         */
        fun newInstance(args: Bundle): ImpressWaitFragment {
            val fragment = ImpressWaitFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
