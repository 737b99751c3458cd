/*
 * Shows the user's blacklist in a pull-to-refresh list and lets them remove an entry after
 * confirming in a dialog. A pull, or the refresh started when the view is ready, calls
 * refreshData. onRefreshed builds the adapter chain the first time and only redraws it afterwards.
 * After a removal, the view model's event or message LiveData triggers another refresh and a
 * toast. The nested Route class maps the fragment's path to its route entry.
 */
package com.garlavo.liudao.ui.setting

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BlacklistAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.BlacklistEntity
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recyclerview.listener.OnItemClickListener
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_black_list.*

class BlacklistFragment : BaseListFragment<BlacklistPresenter, BlacklistAdapter>() {
    override fun getLayoutId(): Int = R.layout.fragment_black_list

    override fun initView() {
        super.initView()

        // A successful removal reloads the list and notifies loadMoreAdapter, the outermost
        // wrapper, so the redraw reaches every adapter layer.
        viewModel.eventLiveData.observe(this, Observer {
            refreshData()

            UiUtils.showToast(mContext, "解除成功")
            loadMoreAdapter?.notifyDataSetChanged()
        })

        // Any other message from the view model also reloads the list, and its text is shown as
        // the toast.
        viewModel.messageLiveData.observe(this, Observer {
            refreshData()
            UiUtils.showToast(mContext, it)
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            finish()
        }

        // Each pull gesture reloads the data through refreshData.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Starts a refresh as soon as the view is ready, so the first load needs no gesture from
        // the user.
        pr_layout.startRefresh()
    }

    override fun onRefreshed() {
        // A null data field marks the first load, so the adapter, layout manager, divider and
        // click listener are set up only once. Setting them up again on every refresh would stack
        // extra dividers and listeners.
        if (data == null) {
            data = BlacklistAdapter(mContext, viewModel.items, R.layout.recycler_item_black_list)
            initLinearLayoutManager(rv_black_list, RecyclerView.VERTICAL)
            rv_black_list.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            // When the list is empty, the empty layout is shown with its title text set in
            // onBindEmptyView.
            val emptyAdapter = object : EmptyViewAdapter(mContext, data as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)

                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            // data is wrapped by the empty-view adapter, which is then wrapped as
            // loadMoreAdapter. The RecyclerView must receive the outermost wrapper.
            setAdapter(emptyAdapter)
            rv_black_list.adapter = loadMoreAdapter
            data?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The tapped entry is cast to a nullable type and passed to
                    // removeFromBlacklist as it is.
                    val item: BlacklistEntity? = data?.getItem(position) as BlacklistEntity?
                    val dialog = CustomActionDialog(mContext)
                    dialog.builder().setMessage("解除拉黑，你将恢复接受对方的消息且恢复相互看到对方平台的内容")
                            .setPositiveButton("解除拉黑", View.OnClickListener {
                                hostActivity.showLoading()
                                viewModel.removeFromBlacklist(item)
                            }).setCanceledOnTouchOutside(true)
                            .show()
                }
            })
        } else {
            // On later loads the views already exist, so only a redraw is requested.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        // Stops the pull-refresh indicator once a page has loaded.
        pr_layout.finishRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, BlacklistFragment::class.java, "liudao://blacklist")
            routeMap[routeMeta.path] = routeMeta
        }
    }
}
