/*
 * Shows a pull-to-refresh list of sent apply messages, with data supplied by an
 * ApplyReceivedPresenter. onLazyInitView starts an automatic refresh. The listener installed in
 * viewCreate sends that refresh to onRefresh, which asks the presenter for a page. loadData
 * observes the presenter's page stream and error stream: each result ends the refresh and either
 * renders the page or shows a toast. onListLoaded builds the adapter chain once, on the first
 * data, and after that only notifies it.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ApplySentAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.ApplyMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils

class ApplySentFragment : BaseListFragment() {
    companion object {
        fun newInstance(args: Bundle): ApplySentFragment {
            val fragment = ApplySentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The casts in loadData, onRefresh and onLoadMore rely on the presenter created here being an
     * ApplyReceivedPresenter.
     */
    override fun createPresenter(): ApplyReceivedPresenter {
        return ApplyReceivedPresenter(context)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_sent
    }

    override fun loadData() {
        super.loadData()

        val self = this
        // This is a nullable cast, so a missing presenter gives observe null sources instead of
        // failing here.
        val presenter = presenter as ApplyReceivedPresenter?
        observe(presenter?.getApplyList(), object : DataCallback<MultiPageEntity<ApplyMsgEntity>> {
            override fun onChanged(it: MultiPageEntity<ApplyMsgEntity>?) {
                // cached pages arrive before the network result, so the refresh keeps running for them
                if (!it!!.isCache) {
                    (self.findViewById(ViewIds.id.pr_layout) as PullRefreshLayout).finishRefresh()
                }
                // Cached and network pages are both rendered, so cached rows can appear while the
                // spinner keeps running.
                self.renderEntity(it)
            }
        })

        observe(presenter?.errorModel, object : DataCallback<String> {
            override fun onChanged(it: String?) {
                showError(it)
            }

            // The error path always ends the refresh, whether or not a cached page arrived first,
            // and then shows the message as a toast.
            fun showError(it: String?) {
                (self.findViewById(ViewIds.id.pr_layout) as PullRefreshLayout).finishRefresh()
                ToastUtils.show(self.context, it)
            }
        })
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // Inside the anonymous listener, this would mean the listener, so the fragment is captured
        // here first.
        val self = this
        (findViewById(ViewIds.id.pr_layout) as PullRefreshLayout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                self.onRefresh()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // Because the refresh starts here, the first request waits until lazy view initialisation.
        super.onLazyInitView(savedInstanceState)

        (findViewById(ViewIds.id.pr_layout) as PullRefreshLayout).autoRefresh()
    }

    override fun onRefresh() {
        // pageIndex is read after super.onRefresh(), so any change the base class makes to it
        // applies to this request; onLoadMore follows the same order.
        super.onRefresh()
        val presenter = presenter as ApplyReceivedPresenter?
        presenter?.loadPage(2, pageIndex)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        val presenter = presenter as ApplyReceivedPresenter?
        presenter?.loadPage(2, pageIndex)
    }

    override fun onListLoaded(listData: ArrayList<*>) {
        val self = this
        // Only the first load builds adapters. Later loads only notify listAdapter, so new rows
        // must already be in the list given to ApplySentAdapter.
        if (adapter == null) {
            adapter = ApplySentAdapter(context, listData as List<ApplyMsgEntity>, R.layout.recycler_item_apply_sent)

            val rvList = findViewById(ViewIds.id.rv_msg_list) as RecyclerView
            setLayoutManager(rvList, 1)

            // The wrapper lets the empty layout stand in for an empty list. The wrapped result,
            // not ApplySentAdapter, is what the RecyclerView displays and what later updates
            // notify.
            listAdapter = wrapAdapter(object : EmptyStateAdapter(context, adapter as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            })

            val rvList2 = findViewById(ViewIds.id.rv_msg_list) as RecyclerView
            rvList2.adapter = listAdapter

            (adapter as ApplySentAdapter?)?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The clicked position is looked up in ApplySentAdapter, and a null entity
                    // puts a null user_id into the bundle.
                    val entity = (self.adapter as ApplySentAdapter?)?.getItem(position) as ApplyMsgEntity?
                    val args = Bundle()
                    args.putString("user_id", entity?.user_id)
                    (self.parentFragment as BaseFragment).start(UserHomeFragment.newInstance(args))
                }
            })

            (adapter as ApplySentAdapter?)?.setOnAcceptClickListener(object : ApplySentAdapter.OnAcceptClickListener {
                // Here an accept click opens the same user home page as an item click.
                override fun onAcceptClick(item: ApplyMsgEntity) {
                    val args = Bundle()
                    args.putString("user_id", item.user_id)
                    (self.parentFragment as BaseFragment).start(UserHomeFragment.newInstance(args))
                }
            })
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }
}
