package com.garlavo.liudao.ui.message

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.SystemMsgAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.widget.DividerDecoration
import com.renvafen.adapter.recycler.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar
import com.garlavo.liudao.router.FragmentRouter
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.util.HashMap

/**
 * 系统消息
 */
class SystemMsgFragment: BaseListFragment<SystemMsgListViewModel, SystemMsgAdapter>() {

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaving the screen marks the "system" P2P session as read, so the unread badge is
        // cleared even if no item was opened.
        NIMSDK.getMsgService().clearUnreadCount("system", SessionTypeEnum.P2P)
        // The cache holds views of the destroyed hierarchy; clearing it makes the next
        // onViewCreated look them up again from the new root.
        clearViewCache()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_system_msg
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        cachedView<AppTitleBar>(ViewId.title_bar)!!.setLeftLayoutClickListener { onBackPressed() }
        cachedView<PullRefreshLayout>(ViewId.pr_layout)!!.setPullRefreshListener(object : PullRefreshListener(){
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })

    }

    /**
     * 缓存View提高View获取效率
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Returns null before the view exists. A missing id is cached as null and looked up again on
     * every call, since only non-null hits skip findViewById.
     */
    private fun <T : View> cachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            val contentView = getView() ?: return null
            view = contentView.findViewById(id)
            viewCache[id] = view
        }
        // Unchecked cast: asking for the wrong view type fails at the caller, not here.
        return view as T?
    }
    /**
     * 清除View缓存
     */
    override fun clearViewCache() {
        viewCache.clear()
    }


    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        cachedView<PullRefreshLayout>(ViewId.pr_layout)!!.initRefresh()
    }

    override fun onPageLoaded() {
        cachedView<PullRefreshLayout>(ViewId.pr_layout)!!.finishRefresh()
    }

    override fun initView() {
        super.initView()
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "操作成功")
        })
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    override fun onRefreshed() {
        // The adapters are built once, on the first refresh; later refreshes only redraw, because
        // the adapter shares viewModel.items.
        if (data == null) {
            data = SystemMsgAdapter(context, viewModel.items, R.layout.recycler_item_system_msg)
            initLinearLayoutManager(cachedView(ViewId.rv_msg_list), RecyclerView.VERTICAL)
            cachedView<RecyclerView>(ViewId.rv_msg_list)!!.addItemDecoration(DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
            // The empty wrapper is set up before the RecyclerView takes loadMoreAdapter, which the
            // base class is expected to build around it.
            initLoadMoreAdapter(object : EmptyViewAdapter(context, data) {
                override fun bindEmptyView(view: View) {
                    super.bindEmptyView(view)
                    val titleView = view.findViewById<TextView>(R.id.tv_empty_title)
                    titleView.text = "暂无消息～"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            })
            cachedView<RecyclerView>(ViewId.rv_msg_list)!!.adapter = loadMoreAdapter
            data?.setOnItemClickListener { _, position ->
                val msg = data?.getItem(position)
                // Sub-type 101 items call the view model, and the loading dialog is closed by
                // either observer above; every other item opens its link through the router.
                if (msg?.sub_type == 101) {
                    mActivity.showLoading()
                    viewModel.delayBreakItem(msg?.task_id)
                } else {
                    // A null link is passed to the router as is; nothing here checks it.
                    Router.getInstance().buildRequest(msg?.link)
                            .setCallback(FragmentRouter(this))
                            .navigate()
                }

            }
        }else{
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }


    open class Route : RouteRegister {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, SystemMsgFragment::class.java, "liudao://system")
            map[routeMeta.path] = routeMeta
        }
    }


}
