package com.garlavo.liudao.ui.message

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.TeamMsgItemAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.widget.DividerDecoration
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.analytics.page.PageName
import com.renvafen.adapter.recycler.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils

/**
 * 加入的组队
 */
@PageName(value = "消息-组队")
class TeamJoinedFragment: BaseListFragment<TeamMsgListViewModel, TeamMsgItemAdapter>()  {

    override fun getLayoutId(): Int {
        return R.layout.fragment_team_joined
    }

    companion object {
        fun newInstance(args: Bundle): TeamJoinedFragment{
            val nf = TeamJoinedFragment()
            nf.arguments = args
            return nf
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so the next view creation looks them up afresh.
        clearViewCache()
    }


    override fun viewCreate(savedInstanceState: Bundle?) {
        cachedView<PullRefreshLayout>(ViewId.pr_layout)!!.setPullRefreshListener(object : PullRefreshListener(){
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
        // Sets page3 on the view model to 2 each time the view is created, before the first lazy
        // load runs.
        viewModel.page3= 2
    }
    private val viewCache = HashMap<Int, View?>()
    private fun <T : View> cachedView(id: Int): T? {
        var view = viewCache[id]
        // A null entry, whether never looked up or not found, triggers a fresh findViewById.
        // Before the view exists it returns null without caching.
        if (view == null) {
            val contentView = getView() ?: return null
            view = contentView.findViewById(id)
            viewCache[id] = view
        }
        return view as T?
    }


    /**
     * 清除View缓存
     */
    override fun clearViewCache() {
        viewCache.clear()
    }


    override fun onLazyInit(savedInstanceState: Bundle?) {
        super.onLazyInit(savedInstanceState)
        // Loading starts in onLazyInit, not onInitData, so data is fetched when the page is first
        // shown rather than when it is created.
        cachedView<PullRefreshLayout>(ViewId.pr_layout)!!.initRefresh()
    }

    override fun onPageLoaded() {
        cachedView<PullRefreshLayout>(ViewId.pr_layout)!!.finishRefresh()
    }

    override fun initView() {
        super.initView()
        viewModel.messageLiveData.observe(this, Observer {
            UiUtils.showToast(context, it)
        })

    }

    override fun onRefreshed() {
        // Built once on the first refresh; after that the shared items list is redrawn through the
        // load-more wrapper.
        if (data == null) {
            data = TeamMsgItemAdapter(context, viewModel.items, R.layout.recycler_item_team_msg_joined)
            initLinearLayoutManager(cachedView(ViewId.rv_msg_list), RecyclerView.VERTICAL)
            cachedView<RecyclerView>(ViewId.rv_msg_list)!!.addItemDecoration(DividerDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)))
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
                // Every item opens team detail with its team_id. A null item passes a null
                // team_id.
                Router.getInstance().buildBundleRequest("liudao://team/detail")
                        .withParam("team_id",msg?.team_id)
                        .setCallback(PostEventRouter())
                        .navigate()
            }

        }else{
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }


}
