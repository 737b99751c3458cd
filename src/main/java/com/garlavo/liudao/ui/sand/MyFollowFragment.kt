/*
 * Shows a pull-to-refresh list of followed users, with items held in the presenter's
 * viewModel.items. Once the enter animation ends, a refresh starts and its listener calls
 * refreshData. onRefreshed builds the adapter chain on its first call and afterwards only notifies
 * it. Because of this, viewModel.items is the one list that both the display and the unfollow
 * edits use. A nested Route class maps a router path to this fragment.
 */
package com.garlavo.liudao.ui.sand

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.UserListAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.sand.follow.FollowUserPresenter
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recycler.wrapper.EmptyViewAdapter
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_my_follow.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

class MyFollowFragment : BaseListFragment<FollowUserPresenter, UserListAdapter>() {

    override fun getLayoutId(): Int = R.layout.fragment_my_follow

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Refreshing starts only after the enter animation ends; the refresh listener then loads
        // the first page.
        pr_layout.startRefresh()
    }

    /**
     * The title bar's left area pops this fragment. The refresh listener is attached here, before
     * onEnterAnimationEnd calls startRefresh, so the first refresh reaches refreshData.
     */
    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        pr_layout.setPullRefreshListener(object :
                PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    /**
     * On the first call the null adapter check builds three layers: UserListAdapter, wrapped by
     * EmptyViewAdapter, wrapped by the load-more adapter. Later calls only notify the outermost
     * layer. That layer is the one set on rv_user_list, so notifying the inner adapter alone would
     * not refresh the rows.
     */
    override fun onRefreshed() {
        if (adapter == null) {
            setAdapter(UserListAdapter(context, viewModel.items, R.layout.recycler_item_user_linear))
            initLinearLayoutManager(rv_user_list, RecyclerView.VERTICAL)
            val decoration = DividerDecoration(
                    context, 0,
                    1, context.resources.getColor(R.color.line_color)
            )
            // The 40 dp divider margin is converted to pixels for the current screen density.
            decoration.setMargin(DimenUtils.dip2px(40))
            rv_user_list.addItemDecoration(decoration)
            // The empty view is bound only through this wrapper. It fills the empty layout's title
            // text each time that view is bound.
            val emptyAdapter = object : EmptyViewAdapter(context, adapter as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle: TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            initLoadMoreAdapter(emptyAdapter)
            rv_user_list.adapter = loadMoreAdapter
            // A row tap opens the user home route with the tapped entity's user_id. If getItem
            // returns null, a null id is passed along.
            adapter?.setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val entity = adapter?.getItem(position)
                    Router.getInstance().build("liudao://user/home").putString("user_id", entity?.user_id)
                            .navigate(FragmentRouter(this@MyFollowFragment)).go()
                }
            })
            // Tapping the like icon of a followed user unfollows and removes the row.
            adapter?.setItemClickListener(object : UserListAdapter.LikeClickListener {
                override fun onLikeClick(entity: UserListEntity, v: View) {
                    // The row is removed from viewModel.items right after the follow call,
                    // whatever that call returns. The load-more wrapper is then notified so the
                    // removal shows.
                    viewModel.repository.follow(entity.user_id, 2)
                    viewModel.items.remove(entity)
                    loadMoreAdapter?.notifyDataSetChanged()
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        // The spinner stops once a page has loaded or failed.
        pr_layout.finishRefresh()
    }

    override fun initObserver() {
        super.initObserver()
        // A message from the view model stops the refresh spinner and is shown as a toast.
        viewModel.messageLiveData.observe(this, Observer<String> { message ->
            pr_layout.finishRefresh()
            UiUtils.showToast(context, message)
        })
    }

    /**
     * Registers this fragment under its path. The map is keyed by meta.path, so a later
     * registration of the same path replaces this one.
     */
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, MyFollowFragment::class.java, "liudao://mine/follow")
            routeMap[meta.path] = meta
        }
    }
}
