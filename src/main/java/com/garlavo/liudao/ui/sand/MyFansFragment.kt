/*
 * Shows a paged, pull-to-refresh list of users, each with a focus toggle, on top of
 * BaseListFragment and a FollowPresenter. A refresh or load-more asks the presenter for a page
 * using the application's last latitude, longitude and pageNum. Pages arrive through the
 * presenter's observed listData and go to renderPage, and errors arrive through errorData.
 * showList builds the adapter chain once and afterwards only refreshes it through baseAdapter.
 */
package com.garlavo.liudao.ui.sand

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.UserListAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_my_fans.*

class MyFansFragment : BaseListFragment<FollowPresenter, UserListEntity>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_my_fans
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        // Pulling the layout to refresh reloads the list from the current pageNum.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                loadData()
            }
        })
    }

    override fun showList(list: ArrayList<UserListEntity>) {
        // The adapter stack is built only on the first call; later calls only notify baseAdapter
        // that its data changed.
        if (adapter == null) {
            adapter = UserListAdapter(context, list, R.layout.recycler_item_user_linear)
            setLinearLayoutManager(rv_user_list, RecyclerView.VERTICAL)
            rv_user_list.addItemDecoration(
                DividerItemDecoration(
                    context, 0, 1,
                    context.resources.getColor(R.color.line_color)
                ).also {
                    // The divider is inset 40dp from the left edge, so it does not run under the
                    // start of each row.
                    it.leftPadding = DimenUtils.dp2px(40)
                })
            // UserListAdapter is wrapped in an EmptyStateAdapter so that view_loading_data_empty
            // shows when there are no rows. The wrapped result is what the RecyclerView holds, so
            // notifications go through baseAdapter.
            baseAdapter = wrapAdapter(object :
                EmptyStateAdapter(context, adapter as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }.also {
                it.setEmptyLayoutRes(R.layout.view_loading_data_empty)
            })
            rv_user_list.adapter = baseAdapter

            val adapter = adapter as UserListAdapter?
            adapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    val adapter1 = this@MyFansFragment.adapter as UserListAdapter?
                    val item = adapter1?.getItem(position)
                    val bundle = Bundle()
                    // If getItem returns null, a null user_id is put in the bundle.
                    bundle.putString("user_id", item?.user_id)
                    start(UserHomeFragment.newInstance(bundle))
                }
            })

            val adapter2 = this@MyFansFragment.adapter as UserListAdapter?
            adapter2?.setOnFocusClickListener(object : UserListAdapter.OnFocusClickListener {
                override fun onFocusClick(item: UserListEntity) {
                    // Traced: is_focus 1 sends 2 and sets the flag to 0, while any other value
                    // sends 1 and sets it to 1. The local flag changes without waiting for the
                    // presenter's result.
                    presenter?.changeFocus(item.user_id, if (item.is_focus == 1) 2 else 1)
                    item.is_focus = if (item.is_focus == 1) 0 else 1
                    baseAdapter?.notifyDataSetChanged()
                }
            })
        } else {
            baseAdapter?.notifyDataSetChanged()
        }
    }

    override fun loadData() {
        super.loadData()
        // If LiuDaoApplication.instance is null, both coordinates are passed as null.
        presenter?.loadList(
            LiuDaoApplication.instance?.lastLatitude,
            LiuDaoApplication.instance?.lastLongitude,
            pageNum
        )
    }

    override fun loadMore() {
        super.loadMore()
        // This is the same request as loadData; only pageNum, as left by super.loadMore, differs.
        presenter?.loadList(
            LiuDaoApplication.instance?.lastLatitude,
            LiuDaoApplication.instance?.lastLongitude,
            pageNum
        )
    }

    override fun createPresenter(): FollowPresenter {
        return FollowPresenter(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observe(presenter?.listData, object : DataCallback {
            override fun onSuccess(data: Any?) {
                val pageData = data as MultiPageEntity<UserListEntity>
                // A cached page does not finish the refresh, so the indicator stays until a
                // non-cache page arrives.
                if (!pageData.isCache) pr_layout.finishRefresh()
                renderPage(pageData)
            }
        })
        observe(presenter?.errorData, object : DataCallback {
            override fun onSuccess(data: Any?) {
                onError(data as String?)
            }

            // Ends the refresh and rebinds baseAdapter so the list or empty view shows again, then
            // toasts the message, which may be null.
            fun onError(error: String?) {
                pr_layout.finishRefresh()
                bindAdapter(baseAdapter)
                ToastUtils.show(context, error)
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load waits until the enter animation has ended and then starts the
        // pull-refresh.
        pr_layout.startRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
