/*
 * Shows a paged list of event messages that come from ApplyReceivedPresenter and appear on a
 * pull-to-refresh RecyclerView. A pull, a first lazy display or a load-more calls loadList, and
 * the presenter's page stream feeds handlePageData in BaseListFragment, which leads on to
 * showMsgList. showMsgList builds the adapter chain once and only refreshes it on later calls.
 * Presenter errors stop the refresh spinner and show a toast. Taps open event details or a user's
 * home page through the parent fragment, which must be a BaseFragment or the cast throws.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.AppResources.ViewIds
import com.garlavo.liudao.adapter.EventMsgAdapter2
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.EventMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.ui.events.EventDetailFragment
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils

class EventWithFragment: BaseListFragment() {

    companion object {
        /**
         * The caller's bundle is attached as it is, with no keys added or checked.
         */
        fun newInstance(args: Bundle): EventWithFragment {
            var fragment = EventWithFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_with
    }

    override fun createPresenter(): ApplyReceivedPresenter {
        return ApplyReceivedPresenter(mContext)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Trigger the first load when the page is first shown
        view!!.findViewById<PullRefreshLayout>(ViewIds.pr_layout).autoRefresh()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // Pulls go to onRefresh, so manual and automatic refreshes use one load path.
        view!!.findViewById<PullRefreshLayout>(ViewIds.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onPullRefresh() {
                super.onPullRefresh()
                onRefresh()
            }

        })
    }

    /**
     * The page requested is whatever currentPage holds in BaseListFragment. If the presenter is
     * null, the safe cast skips the load.
     */
    override fun onRefresh() {
        super.onRefresh()
        (presenter as ApplyReceivedPresenter?)?.loadList(1, currentPage)
    }

    /**
     * Sends the same arguments as onRefresh, so the page again depends only on currentPage.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        (presenter as ApplyReceivedPresenter?)?.loadList(1, currentPage)
    }

    override fun observeData() {
        super.observeData()
        observe((presenter as ApplyReceivedPresenter?)?.observeMsgPage(), object : DataCallback<MultiPageEntity<EventMsgEntity>>() {
            override fun onChanged(result: MultiPageEntity<EventMsgEntity>?) {
                // Cached results leave the spinner running until real data arrives. A null result
                // is not treated as cache, so the spinner stops.
                if (result?.isCache != true) {
                    view!!.findViewById<PullRefreshLayout>(ViewIds.pr_layout).finishRefresh()
                }
                // Every result, cached or not and even null, still goes to handlePageData.
                handlePageData(result)
            }
        })
        observe((presenter as ApplyReceivedPresenter?)?.errorMessage, object : DataCallback<String>() {
            override fun onChanged(result: String?) {
                // The spinner must stop here too, or a failed load would leave it spinning.
                view!!.findViewById<PullRefreshLayout>(ViewIds.pr_layout).finishRefresh()
                ToastUtils.show(mContext, result)
            }
        })
    }

    override fun showMsgList(list: ArrayList<*>) {
        // On the first call the chain EventMsgAdapter2, then EmptyStateAdapter, then wrapAdapter
        // is built. Later calls ignore list and only notify, so new rows show only if the first
        // list object is changed in place.
        if (getEventAdapter() == null) {
            setAdapter(EventMsgAdapter2(mContext, list, R.layout.recycler_item_event_with))
            view!!.findViewById<RecyclerView>(ViewIds.rv_msg_list).setupLinearLayout(1)
            view!!.findViewById<RecyclerView>(ViewIds.rv_msg_list).addItemDecoration(DividerItemDecoration(
                    mContext,
                    0,
                    1,
                    mContext.resources.getColor(R.color.line_color)
            ))

            // The empty-state wrapper uses view_loading_data_empty and replaces its title text
            // each time the empty view is bound.
            setListAdapter(wrapAdapter(object : EmptyStateAdapter(mContext, getEventAdapter() as RecyclerView.Adapter<RecyclerView.ViewHolder>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无消息～"
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) }))

            // The RecyclerView gets the outer wrapped adapter, which is why the else branch
            // notifies getListAdapter rather than the event adapter.
            view!!.findViewById<RecyclerView>(ViewIds.rv_msg_list).adapter = getListAdapter()
            getEventAdapter()?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    var adapter = getEventAdapter()
                    // If the item is missing, entity is null and a null event_id goes into the
                    // bundle.
                    val entity: EventMsgEntity? = adapter?.getItem(position) as EventMsgEntity?

                    var bundle = Bundle()
                    // The entity's team_id is passed under the event_id key for
                    // EventDetailFragment.
                    bundle.putString("event_id", entity?.team_id)
                    (parentFragment as BaseFragment).start(EventDetailFragment.newInstance(bundle) as BaseFragment)
                }
            })

            getEventAdapter()?.setOnEntityClickListener(object : EventMsgAdapter2.OnEntityClickListener {
                // The user tapped inside the row is opened by its user_id.
                override fun onEntityClick(item: EventMsgEntity) {
                    var bundle = Bundle()
                    bundle.putString("user_id", item.user_id)
                    (parentFragment as BaseFragment).start(UserHomeFragment.newInstance(bundle) as BaseFragment)
                }
            })
        } else {
            getListAdapter()?.notifyDataSetChanged()
        }
    }

}
