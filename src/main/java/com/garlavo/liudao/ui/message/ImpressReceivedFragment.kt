/*
 * Shows a paged, pull-to-refresh list of received impression messages, with appeals started by
 * long press. On lazy init the pull layout auto-refreshes, and the listener set in viewCreate
 * turns that into refreshList, which asks the ApplyReceivedPresenter for a page. loadData
 * subscribes to the presenter's listData, status and errorMessage streams, so results, appeal
 * completions and failures all return through those callbacks. setupList builds the adapter chain
 * once and afterwards only notifies it. Views are fetched through a per-id cache that
 * onDestroyView clears.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.ImpressMsgAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.ImpressMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.MessageDialog

class ImpressReceivedFragment : BaseListFragment() {

    private var viewCache: HashMap<Int, View>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_impress_received
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // The refresh listener registered in viewCreate is what turns this automatic refresh into
        // a refreshList call.
        super.onLazyInitView(savedInstanceState)
        (findViewById(ViewIds.Id.pr_layout) as PullRefreshLayout).autoRefresh()
    }

    override fun viewCreate(saveInstanceState: Bundle?) {
        (findViewById(ViewIds.Id.pr_layout) as PullRefreshLayout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshList()
            }
        })
    }

    /**
     * Returns the cached view for an id, otherwise looks it up under the fragment's root view and
     * caches it. If there is no root view yet, it returns null and caches nothing.
     */
    override fun findViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }

        var view = viewCache!!.get(id)
        if (view == null) {
            view = this.getView() ?: return null
            view = view.findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    /**
     * On the first call it builds the item adapter, wraps it in an empty-state adapter, wraps that
     * again with wrapAdapter and attaches the result to the list. Later calls only notify the
     * outermost listAdapter.
     */
    override fun setupList(list: ArrayList<*>) {
        if (getAdapter() == null) {
            val context = mContext

            setAdapter(ImpressMsgAdapter(context, list, R.layout.recycler_item_impress_received))

            setLinearLayoutManager(findViewById(ViewIds.Id.rv_msg_list) as RecyclerView, 1)
            (findViewById(ViewIds.Id.rv_msg_list) as RecyclerView).addItemDecoration(DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color)));

            // When the item adapter has no rows, the empty-state adapter shows
            // view_loading_data_empty with the placeholder title set below.
            val emptyAdapter = object : EmptyStateAdapter(context, getAdapter()) {
                override fun onEmptyView(holder: View) {
                    super.onEmptyView(holder)
                    val tvTips = holder.findViewById<TextView>(R.id.tv_empty_title);
                    tvTips.text = "暂无印象～"
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            // 为空视图适配器再套一层列表适配器
            listAdapter = wrapAdapter(emptyAdapter)

            (findViewById(ViewIds.Id.rv_msg_list) as RecyclerView).adapter = listAdapter as RecyclerView.Adapter<*>?

            (getAdapter() as ImpressMsgAdapter?).let { adapter ->
                adapter?.setItemListener(object : ImpressMsgAdapter.ItemListener {
                    override fun onItemClick(item: ImpressMsgEntity) {
                        ToastUtils.show(mContext, getString(R.string.view_anonymous_user_home_tip))
                    }

                    // The confirm button shows the activity's loading indicator before asking the
                    // presenter to file the appeal. The status or errorMessage observer hides it
                    // again.
                    override fun onItemLongClick(item: ImpressMsgEntity) {
                        MessageDialog(mContext).builder()
                                .title("提示")
                                .message("你是否要进行申诉吗?")
                                .negativeButton(getString(R.string.cancel), null)
                                .positiveButton(getString(R.string.confirm)) { view ->
                                    mActivity.showLoading()

                                    (this@ImpressReceivedFragment.presenter as ApplyReceivedPresenter?)?.applyImpress(item)
                                }.show()
                    }
                })
            }
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * refreshList and loadMore make the same loadPage(2, pageParams) call; only the base-class
     * calls before it differ.
     */
    override fun refreshList() {
        super.refreshList()
        // 获取收到的印象列表数据
        (presenter as ApplyReceivedPresenter?)?.loadPage(2, pageParams)
    }

    override fun loadMore() {
        super.loadMore()
        // 获取收到的印象列表数据
        (presenter as ApplyReceivedPresenter?)?.loadPage(2, pageParams)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they must be dropped before a new
        // view is created.
        clearViewCache()
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun createPresenter(): ApplyReceivedPresenter? {
        return ApplyReceivedPresenter(mContext)
    }

    override fun loadData() {
        super.loadData()
        // Cached results do not stop the refresh indicator, so it keeps spinning until fresh data
        // or an error arrives.
        observe((presenter as ApplyReceivedPresenter?)?.listData, DataCallback<MultiPageEntity<ImpressMsgEntity>> { data ->
            if (!data.isCache) {
                (findViewById(ViewIds.Id.pr_layout) as PullRefreshLayout).finishRefresh()
            }
            dispatchEntity(data)
        })
        // A status event follows an appeal: it hides the loading indicator and redraws the list.
        observe((presenter as ApplyReceivedPresenter?)?.status, DataCallback<Any> {
            mActivity.hideLoading()
            listAdapter?.notifyDataSetChanged()
        })
        // Any error hides the loading indicator, ends the refresh and shows the message as a
        // toast.
        observe((presenter as ApplyReceivedPresenter?)?.errorMessage, DataCallback<String> { o1 ->
            // 错误信息提示
            mActivity.hideLoading()
            (findViewById(ViewIds.Id.pr_layout) as PullRefreshLayout).finishRefresh()
            ToastUtils.show(mContext, o1)
        })
    }

    companion object {
        /**
         * Creates the fragment with the given Bundle set as its arguments.
         */
        fun newInstance(args: Bundle): ImpressReceivedFragment {
            val fragment = ImpressReceivedFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
