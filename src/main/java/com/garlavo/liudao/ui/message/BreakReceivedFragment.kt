/*
 * A list fragment for received icebreak messages, driven by pull-to-refresh. The first refresh
 * starts only when the fragment first becomes visible. Each finished refresh calls onRefreshed.
 * The first call builds the adapter chain and click handlers, and later calls only redraw.
 * onPageLoaded then stops the refresh indicator. Text posted to the view model's messageLiveData
 * is shown as a toast.
 */
package com.garlavo.liudao.ui.message

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakMsgAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.BreakMsgEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.HomeVisitGuard
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_break_received.*

@PageName("消息-破冰")
class BreakReceivedFragment : BaseListFragment<BreakMsgListViewModel, BreakMsgAdapter>() {

    companion object {
        fun newInstance(args: Bundle) = BreakReceivedFragment().apply {
            arguments = args
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_break_received

    override fun initView(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {

            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
        // viewModel.page2 is set back to 1 each time the view is built.
        viewModel.page2 = 1
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loading is deferred to the lazy init, so hidden tabs do not fetch until they are shown.
        pr_layout.startRefresh()
    }

    override fun initObservers() {
        super.initObservers()
        viewModel.messageLiveData.observe(this, Observer<String> {
            UiUtils.showToast(mContext, it)
        })
    }


    override fun onRefreshed() {
        // The null check makes setup happen once. Without it, each refresh would add another
        // divider decoration and replace the adapters.
        if (data == null) {
            data = BreakMsgAdapter(mContext, viewModel.items,
                    R.layout.recycler_item_break_received)
            initLinearLayoutManager(rv_msg_list, RecyclerView.VERTICAL)
            rv_msg_list.addItemDecoration(
                    DividerDecoration(mContext, 0, 1,
                            mContext.resources.getColor(R.color.line_color)))
            // The message adapter is wrapped in an EmptyViewAdapter, and that wrapper goes to
            // initLoadMoreAdapter. The RecyclerView therefore gets loadMoreAdapter as the
            // outermost layer.
            initLoadMoreAdapter(object : EmptyViewAdapter(mContext, data) {
                override fun bindEmptyView(emptyView: View) {
                    super.bindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无消息～"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            })
            rv_msg_list.adapter = loadMoreAdapter

            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // If getItem gives null, break_id is passed as null.
                    val entity = data?.getItem(position)
                    Router.getInstance()
                            .buildBundleRequest("liudao://break/detail")
                            .withString("break_id", entity?.task_id)
                            .setCallback(PostEventRouter())
                            .navigate()
                }
            })
            data?.setListener(object : BreakMsgAdapter.BreakMsgListener {
                override fun onAvatarClick(item: BreakMsgEntity) {
                    // Tapping an avatar opens the user's home page. The navigation goes through
                    // HomeVisitGuard, which is built with the user id and sex.
                    Router.getInstance()
                            .buildBundleRequest("liudao://user/home")
                            .withString("user_id", item.user_id)
                            .setInterceptor(HomeVisitGuard(mContext, item.user_id, item.sex))
                            .setCallback(PostEventRouter())
                            .navigate()
                }
            })
        } else {
            // Later refreshes reuse the existing adapter chain and only redraw it.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        // Ends the pull-refresh indicator started by startRefresh or by the user's pull.
        pr_layout.finishRefresh()
    }
}
