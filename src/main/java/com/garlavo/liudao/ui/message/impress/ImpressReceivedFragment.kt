/*
 * Shows a pull-to-refresh list of received impression messages, fed by the view model's items.
 * Opening the page starts an automatic refresh. When a refresh finishes, onRefreshed builds the
 * adapter, divider and empty-view wrapper the first time, and after that only redraws the list;
 * onPageLoaded then stops the refresh animation. An appeal goes through a confirm dialog to the
 * view model, whose event and message live data hide the loading indicator and either redraw the
 * list or show a toast.
 */
package com.garlavo.liudao.ui.message.impress

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ImpressMsgAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.ImpressMsgEntity
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog

/**
 * @des [消息-印象]
 */
@PageName("消息-印象")
class ImpressReceivedFragment : BaseListFragment<ImpressViewModel, ImpressMsgAdapter>(){
    companion object {
        /**
         * Builds the fragment and attaches the caller's bundle as its arguments.
         */
        fun newInstance(args: Bundle): ImpressReceivedFragment {
            val fragment = ImpressReceivedFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_impress_received

    override fun initView(savedInstanceState: Bundle?) {
        // A manual pull calls refreshData, which ends in onRefreshed and onPageLoaded.
        view!!.findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).setPullRefreshListener(object : PullRefreshListener(){
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }

        })

        // tab is set to 2 when the view is built and is read by the view model.
        viewModel.tab = 2
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        // autoRefresh sends the first load through the same refresh listener as a manual pull.
        view!!.findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).autoRefresh()
    }

    override fun initView() {
        super.initView()
        // Both observers close the loading indicator opened in the appeal dialog; an event redraws
        // the list.
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            loadMoreAdapter?.notifyDataSetChanged()
        })
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.dismissLoading()
            // The message payload is cast to String, so it must be posted as text.
            UiUtils.showToast(context,it as String)
        })
    }

    override fun onRefreshed() {
        // A null data marks the first refresh, so the list setup runs only once.
        if (data == null) {
            data = ImpressMsgAdapter(context, viewModel.items, R.layout
                    .recycler_item_impress_received)
            initLinearLayoutManager(view!!.findViewById(ViewIds.ViewId.rv_msg_list), 1)
            view!!.findViewById<RecyclerView>(ViewIds
                    .ViewId.rv_msg_list).addItemDecoration(DividerDecoration(context,
                    0, 1, context.resources.getColor(R.color.line_color)))
            // Wraps data so that an empty list shows the empty layout with its own title text.
            initLoadMoreAdapter(object : EmptyViewAdapter(context, data){
                override fun bindEmptyView(emptyView: View) {
                    super.bindEmptyView(emptyView)
                    with(emptyView.findViewById<TextView>(R.id.tv_empty_title)){
                        text = "暂无印象～"
                    }
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            })
            view!!.findViewById<RecyclerView>(ViewIds
                    .ViewId.rv_msg_list).adapter = loadMoreAdapter
            // The listener is set on the new adapter only, since later refreshes keep the same
            // adapter.
            data?.setListener(object : ImpressMsgAdapter.ImpressMsgListener{
                override fun onAvatarClick(item: ImpressMsgEntity) {
                    UiUtils.showToast(context,getString(R.string.view_anonymous_user_home_tip))
                }

                override fun onAppealClick(item: ImpressMsgEntity) {
                    AlertDialog(context).create()
                            .setTitle("提示")
                            .setMessage("你是否要进行申诉吗?")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                // Shows loading before the update; an observer hides it when the
                                // view model answers.
                                hostActivity.showLoading()
                                viewModel.updateImpressStatus(item)
                            }).show()
                }
            })
        } else {
            // Later refreshes keep the adapter and only notify the wrapper.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        view!!.findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).finishRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
