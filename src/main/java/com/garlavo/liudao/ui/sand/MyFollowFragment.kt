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
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_my_follow.*
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

class MyFollowFragment : BaseListFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_my_follow

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Refreshing starts only after the enter animation ends; the refresh listener then calls
        // loadData for the first page.
        pr_layout.startRefresh()
    }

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
                loadData()
            }
        })
    }

    override fun setListData(list: ArrayList<UserListEntity>) {
        // The adapter, decoration, empty view and click listeners are built only on the first
        // page; later pages only notify the wrapper, so adding setup in the else branch would
        // repeat decorations and listeners.
        if (adapter == null) {
            adapter = UserListAdapter(context, list, R.layout.recycler_item_user_linear)
            initRecyclerView(rv_user_list, 1)
            val decoration = DividerItemDecoration(
                    context, 0,
                    1, context.resources.getColor(R.color.line_color)
            )
            // The divider is inset 40 dp from the left.
            decoration.setLeftMargin(DimenUtils.dip2px(40))
            rv_user_list.addItemDecoration(decoration)
            val emptyAdapter = object : EmptyStateAdapter(context, adapter as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle: TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // The wrapper is the adapter attached to the list, so change notifications go through
            // it and the empty state and wrapped rows stay in step.
            wrapAdapter = createWrapAdapter(emptyAdapter)
            rv_user_list.adapter = wrapAdapter
            (adapter as UserListAdapter?)?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val entity = (adapter as UserListAdapter?)?.getItem(position) as UserListEntity?
                    val args = Bundle()
                    args.putString("user_id", entity?.user_id)
                    start(UserHomeFragment.newInstance(args) as BaseFragment)
                }
            })
            (adapter as UserListAdapter?)?.setOnItemRemoveListener(object : UserListAdapter.OnItemRemoveListener {
                override fun onItemRemove(entity: UserListEntity) {
                    (presenter as FollowPresenter?)?.updateFollowState(entity.user_id, 2)
                    dataList.remove(entity)
                    wrapAdapter?.notifyDataSetChanged()
                }
            })
        } else {
            wrapAdapter?.notifyDataSetChanged()
        }
    }

    override fun loadData() {
        super.loadData()
        // Latitude and longitude may be null when the application instance or its location is not
        // yet available, and are passed on as they are.
        val latitude = LiuDaoApplication.instance?.lastLatitude
        val longitude = LiuDaoApplication.instance?.lastLongitude
        (presenter as FollowPresenter?)?.loadFollowList(
                latitude, longitude, pageIndex
        )
    }

    override fun reloadData() {
        super.reloadData()
        val latitude = LiuDaoApplication.instance?.lastLatitude
        val longitude = LiuDaoApplication.instance?.lastLongitude
        (presenter as FollowPresenter?)?.loadFollowList(
                latitude, longitude, pageIndex
        )
    }

    override fun createPresenter(): FollowPresenter {
        return FollowPresenter(context)
    }

    override fun subscribeData() {
        super.subscribeData()
        observeData((presenter as FollowPresenter?)?.getFollowListData(), object :
                DataCallback<MultiPageEntity<UserListEntity>> {
            override fun onChanged(t: MultiPageEntity<UserListEntity>?) {
                // Cached results are rendered too, but only a network result ends the pull-refresh
                // spinner, so the spinner keeps running until fresh data or an error arrives.
                if (!t.isCache) {
                    pr_layout.endRefresh()
                }
                renderPage(t)
            }
        })
        observeData((presenter as FollowPresenter?)?.errorData, object : DataCallback<String> {
            override fun onChanged(t: String?) {
                // On error the spinner is stopped, the wrapper is told the load failed and the
                // message is shown as a toast.
                pr_layout.endRefresh()
                handleLoadError(wrapAdapter)
                ToastUtils.show(context, t)
            }
        })
    }

    // Registers this fragment under its router path so other screens can navigate here by URI.
    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, MyFollowFragment::class.java, "liudao://mine/follow")
            routeMap[meta.path] = meta
        }
    }
}
