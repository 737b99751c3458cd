/*
 * Shows incoming requests as a pull-to-refresh list, where confirm dialogs let the user accept or
 * reject each one. Every pull calls refreshData, and the first load begins when loadData starts
 * the refresh animation. onRefreshed builds the adapter chain and its click listener on its first
 * call and afterwards only notifies it. onPageLoaded ends the animation. Accept and reject call
 * viewModel.updateApplyStatus with status 1 or 2, then the two LiveData observers close the
 * loading indicator and either redraw the list or show the returned message.
 */
package com.garlavo.liudao.ui.message.apply

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ApplyMsgAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.ApplyMsgEntity
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog

@PageName("消息-请求")
class ApplyReceivedFragment : BaseListFragment<ApplySentViewModel, ApplyMsgAdapter>() {

    companion object {
        /**
         * Attaches args as the fragment's arguments bundle, which Android keeps when it recreates
         * the fragment.
         */
        fun newInstance(args: Bundle): ApplyReceivedFragment =
                ApplyReceivedFragment().apply {
                    arguments = args
                }
    }

    override fun initView(bundle: Bundle?) {

        view!!.findViewById<PullRefreshLayout>(ViewIds.Id.pr_layout)
                .setPullRefreshListener(object : PullRefreshListener() {
                    // Each pull first runs the listener's default handling, then reloads the list
                    // through refreshData.
                    override fun onRefresh() {
                        super.onRefresh()
                        refreshData()
                    }
                })
        viewModel.applyType = 1
    }

    override fun loadData(bundle: Bundle?) {
        super.loadData(bundle)
        // The first load is started by showing the refresh animation rather than by calling
        // refreshData directly.
        view!!.findViewById<PullRefreshLayout>(ViewIds.Id.pr_layout)
                .startRefresh()
    }

    override fun initObserver() {
        super.initObserver()
        // Hides the loading indicator shown by the dialog buttons. It then redraws through the
        // outermost adapter, so the empty view and load-more layer update too.
        viewModel.eventLiveData.observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                mActivity.hideLoading()
                getLoadMoreAdapter()?.notifyDataSetChanged()
            }
        })
        // Messages also end the loading state and are shown as a toast. The string is passed to
        // showToast as is, even when null.
        viewModel.messageLiveData.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                mActivity.hideLoading()
                UiUtils.showToast(mContext, t)
            }

        })
    }

    override fun onRefreshed() {
        // A null data marks the first call, so the adapters and the row listener are created only
        // once.
        if (data == null) {
            val items = viewModel.items
            // The row adapter wraps viewModel.items and uses the received-request row layout.
            data = ApplyMsgAdapter(mContext, items, R.layout.recycler_item_apply_received)

            initLinearLayoutManager(view!!.findViewById(ViewIds.Id.rv_msg_list), 1)
            // The layers are ApplyMsgAdapter inside EmptyViewAdapter, inside the load-more
            // adapter. Only the outermost one is attached to the RecyclerView and notified. When
            // the list is empty, the empty layout shows the fixed title 暂无数据.
            val adapter = object : EmptyViewAdapter(mContext, data) {
                override fun bindEmptyView(emptyView: View) {
                    super.bindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            adapter.setEmptyLayout(R.layout.view_loading_data_empty)
            initLoadMoreAdapter(adapter)
            (view!!.findViewById(ViewIds.Id.rv_msg_list) as RecyclerView)
                    .adapter = getLoadMoreAdapter()
            data?.setListener(object : ApplyMsgAdapter.ApplyMsgListener {
                override fun onAvatarClick(entity: ApplyMsgEntity) {
                    // Opens the sender's home page, passing the entry's user_id, with
                    // PostEventRouter as the navigation callback.
                    Router.getInstance()
                            .buildBundleRequest("liudao://user/home")
                            .addParam("user_id", entity.user_id)
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onAgree(entity: ApplyMsgEntity) {
                    // Accepting needs confirmation. Only the positive button shows loading and
                    // sends status 1. Cancel closes the dialog without a request.
                    AlertDialog(mContext)
                            .create()
                            .setTitle("提示")
                            .setMessage("是否允许对方请求?")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    mActivity.showLoading()
                                    viewModel.updateApplyStatus(entity, 1)
                                }
                            })
                            .show()
                }

                // Mirrors onAgree, but the confirmed action sends status 2.
                override fun onRefuse(entity: ApplyMsgEntity) {
                    AlertDialog(mContext)
                            .create()
                            .setTitle("提示")
                            .setMessage("是否拒绝对方请求?")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    mActivity.showLoading()
                                    viewModel.updateApplyStatus(entity, 2)
                                }
                            })
                            .show()
                }
            })
        } else {
            // Later refreshes keep the existing adapters and only notify the outermost one.
            getLoadMoreAdapter()?.notifyDataSetChanged()
        }
    }

    /**
     * Stops the refresh animation, whether it came from loadData or from a manual pull.
     */
    override fun onPageLoaded() {
        view!!.findViewById<PullRefreshLayout>(ViewIds.Id.pr_layout)
                .finishRefresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_apply_received
}
