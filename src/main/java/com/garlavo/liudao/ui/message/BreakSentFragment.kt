/*
 * Shows a pull-to-refresh list of break messages from the view model's items, where a tap on a row
 * opens a detail page, a tap on an avatar opens a user's home page, and an appeal is sent back
 * through the view model. A pull calls refreshData, and the results arrive in onRefreshed, which
 * builds the adapter chain on its first call and only redraws it after that. An appeal turns on
 * the activity's loading indicator, and the indicator stays up until eventLiveData or
 * messageLiveData emits, since only those observers hide it.
 */
package com.garlavo.liudao.ui.message

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakEvaluateAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.guard.HomeVisitGuard
import com.garlavo.liudao.model.entity.BreakMsgEntity
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_break_sent.*

// region 破冰-发送的破冰
//==============================================================================
/** 破冰-发送的破冰
 */
@PageName("消息-破冰")
class BreakSentFragment : BaseListFragment<BreakMsgListViewModel, BreakEvaluateAdapter>() {
    companion object {
        fun newInstance(args: Bundle): BreakSentFragment =
                BreakSentFragment().apply { arguments = args }
    }

    override fun getLayoutId(): Int = R.layout.fragment_break_sent

    override fun initView(savedInstanceState: Bundle?) {
        pr_layout
                .setPullRefreshListener(object : PullRefreshListener() {
                    // Every pull runs the listener's default handling first, then reloads through
                    // refreshData.
                    override fun onRefresh() {
                        super.onRefresh()
                        refreshData()
                    }
                })
        // Tab 2: the evaluations of my submissions.
        viewModel.page2 = 2
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Starts a refresh as soon as data setup runs, so the list fills without a manual pull.
        pr_layout.startRefresh()
    }

    override fun initView() {
        super.initView()
        // Both observers cast activity to BaseActivity, so the fragment needs a BaseActivity host.
        viewModel.eventLiveData.observe(this, Observer {
            (activity as BaseActivity).hideLoading()
            UiUtils.showToast(context, "提交成功")
        })

        viewModel.messageLiveData.observe(this, Observer {
            (activity as BaseActivity).hideLoading()
            // The payload is cast to String, so any other type posted here throws.
            UiUtils.showToast(context, it as String)
        })
    }

    override fun onPageLoaded() {
        // Closes the refresh state once a page of results has arrived.
        pr_layout.stopRefresh()
    }

    override fun onRefreshed() {
        // data stays null until setAdapter runs below, so the layout manager, divider and
        // listeners are set up only once. Later calls, such as a load more, go to the else branch.
        if (data == null) {
            setAdapter(BreakEvaluateAdapter(context!!, viewModel.items, R.layout.recycler_item_break_sent))
            /* 设置线性LayoutManager */
            initLinearLayoutManager(rv_msg_list, 1)
            // This stays in the one-time branch because each addItemDecoration call adds one more
            // divider to every row.
            rv_msg_list.addItemDecoration(
                    DividerDecoration(
                            context, 0, 1, context!!.resources.getColor(R.color.line_color)
                    )
            )
            // Wraps data in an empty-view wrapper that shows the empty layout with its own title.
            // That wrapper becomes loadMoreAdapter, which is the adapter the RecyclerView actually
            // uses.
            initLoadMoreAdapter(object : EmptyViewAdapter(context, data) {
                override fun bindEmptyView(emptyView: View) {
                    super.bindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无消息～"
                }
            }.apply { setEmptyLayout(R.layout.view_loading_data_empty) })
            /* 设置加载更多加载的布局 */
            rv_msg_list.adapter = loadMoreAdapter
            /* 设置列表条目点击 */
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(recycler: View?, position: Int) {
                    // If getItem returns null for this position, break_id is sent as null.
                    val entity: BreakMsgEntity? = data?.getItem(position)
                    Router.getInstance()
                            .buildBundleRequest("liudao://break/detail")
                            .withString("break_id", entity?.task_id)
                            .setCallback(PostEventRouter())
                            .navigate()
                }
            })
            /* 设置头像的点击事件 */
            data?.setListener(object : BreakEvaluateAdapter.BreakEvaluateListener {
                override fun onAvatarClick(item: BreakMsgEntity) {
                    // The HomeVisitGuard interceptor gets the user id and sex and is set on the
                    // request before navigate runs.
                    Router.getInstance()
                            .buildBundleRequest("liudao://user/home")
                            .withString("user_id", item.user_id)
                            .setInterceptor(HomeVisitGuard(context!!, item.user_id, item.sex))
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onAppealClick(item: BreakMsgEntity) {
                    AlertDialog(context)
                            .create()
                            .setTitle("提示")
                            .setMessage("是否进行申诉")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    (activity as BaseActivity).showLoading()
                                    // The result comes back through eventLiveData or
                                    // messageLiveData, whose observers hide the loading indicator
                                    // shown just above.
                                    viewModel.fetchBreakMsg(item.task_id)
                                }
                            })
                            .show()
                }
            })
        } else {
            /* 此刻是加载更多，直接刷新列表就行 */
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
//==============================================================================
// endregion
