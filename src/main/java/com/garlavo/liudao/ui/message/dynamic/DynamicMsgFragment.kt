/*
 * Shows a pull-to-refresh list of interaction messages behind a title bar whose left button pops
 * back. The first lazy display starts a refresh. Each refresh ends in onRefreshed, which builds
 * the adapter chain once and later only redraws it. Item taps route by sub_type to a detail page
 * or an album page, and avatar taps open a user home page through a HomeVisitGuard step. The
 * nested Route class registers this fragment under its path.
 */
package com.garlavo.liudao.ui.message.dynamic

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.DynamicMsgAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.DynamicMsgEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.HomeVisitGuard
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_dynamic_msg.*

@PageName(value = "消息-互动")
class DynamicMsgFragment : BaseListFragment<DynamicMsgListPage, DynamicMsgAdapter>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_msg
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
            }
        })
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A manual pull reloads through the base class's refreshData, as autoRefresh does.
                refreshData()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loading waits for the first lazy display rather than setupViews, so hidden pages do not
        // fetch.
        pr_layout.autoRefresh()
    }

    override fun onPageLoaded() {
        // Stops the spinner started by autoRefresh or by a pull.
        pr_layout.finishRefresh()
    }

    override fun initView() {
        super.initView()
        // Using the fragment as lifecycle owner means toasts are delivered only while it is
        // active, and the observer is dropped on destroy.
        viewModel.messageLiveData.observe(this, Observer {
            UiUtils.showToast(appContext, it)
        })
    }

    override fun onRefreshed() {
        // A null data field marks the first load. The adapter is bound once to the list from
        // viewModel.getItems(), so the else branch shows new items only if that same list is
        // changed in place.
        if (data == null) {
            data = DynamicMsgAdapter(appContext, viewModel.getItems(), R.layout.recycler_item_dynamic_msg)
            initLinearLayoutManager(rv_msg_list, 1)
            rv_msg_list.addItemDecoration(
                DividerDecoration(
                    appContext,
                    0,
                    1,
                    appContext.resources.getColor(R.color.line_color)
                )
            )
            // Wrapping order is message adapter, then empty-view adapter, then load-more adapter.
            // An empty list shows the empty layout with its hint text replaced.
            val emptyAdapter = object : EmptyViewAdapter(appContext, data) {
                override fun initEmptyView(emptyView: View) {
                    super.initEmptyView(emptyView)
                    val tvHint = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvHint.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            initLoadMoreAdapter(emptyAdapter)
            // The outermost wrapper is attached so the empty and load-more views take part.
            rv_msg_list.adapter = loadMoreAdapter
            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    val entity = data?.getItem(position)
                    val subType = entity?.sub_type
                    // sub_type 1 or 2 opens the detail page with bubble_id, and 3 or 4 opens an
                    // album page. Any other value, or a null entity, does nothing. A match implies
                    // entity was non-null for the !! below.
                    if (subType == 1 || subType == 2) {
                        Router.getInstance().build("liudao://dynamic/detail")
                            .putExtra("dynamic_id", entity!!.bubble_id)
                            .callback(FragmentRouter(this@DynamicMsgFragment))
                            .start()
                    } else if (subType == 3 || subType == 4) {
                        // Only album_type 1 picks the first album route. Every other value goes to
                        // the around route.
                        if (entity!!.album_type == 1) {
                            Router.getInstance().open("liudao://album_1")
                                .callback(FragmentRouter(this@DynamicMsgFragment))
                                .start()
                        } else {
                            Router.getInstance().open("liudao://album/around")
                                .callback(FragmentRouter(this@DynamicMsgFragment))
                                .start()
                        }
                    }
                }
            })
            data?.setListener(object : DynamicMsgAdapter.OnAvatarClickListener {
                override fun onAvatarClick(entity: DynamicMsgEntity) {
                    // privacy_type 1 becomes true for the guard step. This route uses
                    // PostEventRouter as its callback, not FragmentRouter.
                    Router.getInstance().build("liudao://user/home")
                        .putExtra("user_id", entity.user_id)
                        .addStep(
                            HomeVisitGuard(
                                appContext,
                                entity.user_id,
                                entity.sex,
                                entity.privacy_type == 1
                            )
                        )
                        .callback(PostEventRouter())
                        .start()
                }

            })
        } else {
            // Notifying the outer wrapper redraws the whole chain.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }


    class Route : RouteRegistry {

        /**
         * The entry is keyed by its own path, so a second registration of the same path replaces
         * the first.
         */
        override fun registerRoute(routeList: MutableMap<String, RouteMeta>) {
            var meta =
                RouteMeta.of(RouteType.FRAGMENT, DynamicMsgFragment::class.java, "liudao://interact")
            routeList[meta.path] = meta
        }
    }


}
