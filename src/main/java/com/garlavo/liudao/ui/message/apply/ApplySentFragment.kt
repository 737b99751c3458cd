/*
 * Shows sent apply messages in a pull-to-refresh list backed by ApplySentViewModel, fixed to apply
 * type 2. A lazy first load starts the refresh spinner, and each pull calls refreshData. When a
 * page arrives, onPageLoaded stops the spinner and onRefreshed either builds the adapter chain
 * once or redraws it. Tapping an item routes to that user's home page, and messages from the view
 * model appear as toasts.
 */
package com.garlavo.liudao.ui.message.apply

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ApplyStatusAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.ApplyMsgEntity
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

@PageName(value = "消息-请求")
class ApplySentFragment : BaseListFragment<ApplySentViewModel, ApplyStatusAdapter>() {

    companion object {
        /**
         * Builds the fragment and attaches the caller's arguments bundle as given.
         */
        fun newInstance(args: Bundle): ApplySentFragment {
            val fragment = ApplySentFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
        // Switches the view model from its default type 1 to 2. requestPage reads applyType on
        // every request, so it must be set before the first page is fetched.
        viewModel.applyType = 2
    }


    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        // Starts the refresh animation when the page is first shown lazily.
        requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_layout).startRefreshing()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_sent
    }


    override fun onPageLoaded() {
        requireView().findViewById<PullRefreshLayout>(ViewIds.id.pr_layout).finishRefreshing()
    }


    override fun onRefreshed() {
        // The adapter chain is built only on the first refresh. It holds viewModel.items, so later
        // refreshes only need to redraw.
        if (data == null) {
            data = ApplyStatusAdapter(context, viewModel.items, R.layout.recycler_item_apply_sent)
            initLinearLayoutManager(requireView().findViewById(ViewIds.id.rv_msg_list),
                LinearLayoutManager.VERTICAL)

            // Adapters nest from inner to outer: data, then this empty-view wrapper, then the
            // load-more wrapper. The RecyclerView gets the outermost one.
            val adapter: EmptyViewAdapter =
                object : EmptyViewAdapter(context,
                    data) {
                    override fun onBindEmptyView(emptyView: View) {
                        super.onBindEmptyView(emptyView)
                        val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                        // Replaces the empty layout's title with a no-data message.
                        tvEmptyTitle.text = "暂无数据"
                    }
                }
            adapter.setEmptyLayout(R.layout.view_loading_data_empty)
            initLoadMoreAdapter(adapter)
            requireView().findViewById<RecyclerView>(ViewIds.id.rv_msg_list)
                .adapter = loadMoreAdapter
            // 点击条目进入对方主页
            data?.setOnItemClickListener { _, position ->
                val entity = data?.getItem(position) as ApplyMsgEntity?
                Router.getInstance().buildBundleRequest("liudao://user/home")
                    .withString("user_id", entity?.user_id)
                    .setCallback(PostEventRouter())
                    .navigate()
            }
        } else {
            // Notifies the outermost wrapper, which is the adapter attached to the RecyclerView.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }


    override fun initView() {
        super.initView()
        // Shows each message the view model posts, such as a failed status update, as a toast.
        viewModel.messageLiveData.observe(this, Observer {
            UiUtils.showToast(context, it)
        })
    }


}
