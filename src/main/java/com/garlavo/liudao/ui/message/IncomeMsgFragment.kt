/*
 * Shows a paged list of income messages loaded through ApplyReceivedPresenter, with
 * pull-to-refresh, an empty-state view and taps that open a user's home page. Each refresh or
 * load-more asks the presenter for the current page. The fragment observes the presenter's pages
 * and errorLiveData, which stop the refresh indicator and hand results to the base list logic. The
 * adapter chain is built on the first showList call and only notified after that.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.IncomeMsgAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.IncomeMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_income_msg.*

class IncomeMsgFragment : BaseListFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_income_msg

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The first load starts here, after the enter animation ends, so it takes the same
    // pull-refresh listener path as a manual pull.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        pr_layout
            .startRefresh()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar
            .setLeftLayoutClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    pop()
                }
            })
        // A manual pull and the programmatic startRefresh both end up in refreshData.
        pr_layout
            .setPullRefreshListener(object : PullRefreshListener() {
                override fun onRefresh() {
                    super.onRefresh()

                    refreshData()
                }
            })
    }

    override fun createPresenter(): ApplyReceivedPresenter = ApplyReceivedPresenter(context)

    // The list argument is used only on the first call, where it backs the IncomeMsgAdapter
    // through an unchecked cast. Later calls just notify listAdapter.
    override fun showList(list: ArrayList<*>) {
        if (adapter == null) {
            adapter = IncomeMsgAdapter(context, list as List<IncomeMsgEntity>, R.layout.recycler_item_income_msg)
            setLinearLayout(rv_msg_list, LinearLayout.VERTICAL)
            rv_msg_list
                .addItemDecoration(
                    DividerItemDecoration(
                        context, 0,
                        1,
                        context.resources.getColor(R.color.line_color)
                    )
                )
            // Wraps the item adapter so an empty list shows view_loading_data_empty with its own
            // title text instead of a blank RecyclerView.
            val emptyAdapter = object : EmptyStateAdapter(context, adapter as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无记录～"
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            listAdapter = wrapAdapter(emptyAdapter)
            // The RecyclerView gets the outermost wrapper, which is why the else branch notifies
            // listAdapter rather than adapter.
            rv_msg_list.adapter = listAdapter
            (adapter as IncomeMsgAdapter?)?.setOnItemClickListener(object :
                IncomeMsgAdapter.OnItemClickListener() {
                override fun onItemClick(item: IncomeMsgEntity) {
                    // A tap is blocked with a tip only when the item belongs to another user and
                    // both the viewer and that user have sex 1. For example, a viewer with sex 1
                    // tapping another user with sex 1 sees the toast, but tapping their own entry
                    // opens the page.
                    if (!LocalDataCache.isCurrentUser(item.user_id)
                        && LocalDataCache.userInfoTable.sex == 1 && item.sex == 1
                    ) {
                        ToastUtils.show(context, getString(R.string.view_males_user_home_tip))
                        return
                    }
                    val bundle = Bundle()
                    bundle.putString("user_id", item.user_id)
                    start(UserHomeFragment.newInstance(bundle))
                }
            })
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }

    // Both refreshData and loadMore call loadPage with the same page field, read after the
    // base-class call.
    override fun refreshData() {
        super.refreshData()

        (presenter as ApplyReceivedPresenter?)?.loadPage(page)
    }

    override fun loadMore() {
        super.loadMore()

        (presenter as ApplyReceivedPresenter?)?.loadPage(page)
    }

    override fun observePresenter() {
        super.observePresenter()

        observe((presenter as ApplyReceivedPresenter?)?.pages,
            object : DataCallback<MultiPageEntity<IncomeMsgEntity>>() {
                override fun onChanged(data: MultiPageEntity<IncomeMsgEntity>?) {
                    // Cached data keeps the refresh indicator running until non-cached data
                    // arrives. A null value counts as non-cached, so it also stops the indicator.
                    if (data?.isCache != true) {
                        pr_layout
                            .stopRefresh()
                    }
                    showPage(data)
                }
            })
        observe((presenter as ApplyReceivedPresenter?)?.errorLiveData,
            object : DataCallback<String> () {
                // Any error stops the refresh indicator so the list does not stay stuck in the
                // loading state.
                override fun onChanged(errorMsg: String?) {
                    pr_layout
                        .stopRefresh()
                    ToastUtils.show(context, errorMsg)
                }
            })

    }
}
