/*
 * Shows an event's team entries in a pull-to-refresh list backed by EventP2PPresenter. The first
 * lazy init triggers an auto refresh, and the refresh listener calls loadData. The presenter's
 * list and error observables are observed once the presenter is ready. setupList builds the item
 * adapter, the empty-state wrapper and the click handlers on its first call, and on later calls
 * only refreshes the wrapped adapter.
 */
package com.garlavo.liudao.ui.events

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.EventP2PAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.event.FragmentLauncher
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.renvafen.adapter.recycler.RecyclerViewListeners
import com.renvafen.adapter.recycler.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_event_p2p_list.*

import java.util.ArrayList

class EventP2PListFragment : BaseListFragment() {

    companion object {
        fun newInstance(args: Bundle) : EventP2PListFragment {
            val fragment = EventP2PListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Overwritten in viewCreate; Bundle.getInt yields 0, not this default, when the event_type
     * argument is absent.
     */
    private var eventType: Int = 1

    override fun getLayoutId(): Int = R.layout.fragment_event_p2p_list

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the item adapter along with the view that displayed it.
        getAdapter<EventP2PAdapter>()?.release()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts a refresh, which reaches loadData through the listener set in viewCreate.
        pr_layout.autoRefresh()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        eventType = arguments.getInt("event_type")
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                loadData()
            }
        })
    }

    override fun setupList(listData: ArrayList<*>) {
        // A null adapter marks the first call; later calls skip setup and only notify.
        if (getAdapter<EventP2PAdapter>() == null) {
            setAdapter(EventP2PAdapter(context, listData, R.layout.recycler_item_event_p2p))
            setupLayoutManager(rv_event_list, 1)

            // The empty-state wrapper shows the empty layout with a custom title when the item
            // adapter has no entries.
            setListAdapter(wrapAdapter(object : EmptyStateAdapter(context, getAdapter<EventP2PAdapter>()) {
                override fun onEmptyViewCreated(emptyView: View) {
                    super.onEmptyViewCreated(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无组队"
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            }))

            rv_event_list.adapter = getListAdapter()

            getAdapter<EventP2PAdapter>()?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val p2p = getAdapter<EventP2PAdapter>()?.getItem(position)
                    val bundle = Bundle().apply {
                        putString("event_id", p2p?.p2p_id)
                    }
                    // Opens the detail page by posting a launcher on RxBus. The item's p2p_id
                    // travels under the event_id key and is null if no item exists at that
                    // position.
                    RxBus.getInstance().post(FragmentLauncher(EventP2PDetailFragment.newInstance(bundle)))
                }

            })

            getAdapter<EventP2PAdapter>()?.setOnAvatarClickListener(object : EventP2PAdapter.OnAvatarClickListener {
                // Requires the parent fragment to be a BaseFragment; any other parent makes the
                // cast throw.
                override fun onAvatarClick(userId: String?) {
                    val bundle = Bundle().apply {
                        putString("user_id", userId)
                    }
                    (parentFragment as BaseFragment).start(UserHomeFragment.newInstance(bundle))
                }

            })
        } else {
            getListAdapter()?.notifyDataSetChanged()
        }
    }

    override fun loadData() {
        super.loadData()
        getPresenter<EventP2PPresenter>()?.getEventP2PList(eventType, getRequestTag())
    }

    override fun loadMoreData() {
        super.loadMoreData()
        // Sends the same presenter request as loadData; only the preceding super call differs.
        getPresenter<EventP2PPresenter>()?.getEventP2PList(eventType, getRequestTag())
    }

    override fun createPresenter(): EventP2PPresenter = EventP2PPresenter(context)

    override fun onPresenterReady() {
        super.onPresenterReady()
        observe(getPresenter<EventP2PPresenter>()?.getP2PListData(), object : DataCallback<MultiPageEntity<TeamP2PListEntity>> {

            override fun onChanged(bean: MultiPageEntity<TeamP2PListEntity>?) {
                // A null bean or a non-cached result stops the refresh indicator, while a cached
                // result leaves it running.
                if (bean?.isCache != true) {
                    pr_layout.finishRefresh()
                }
                renderPage(bean)
            }
        })
        observe(getPresenter<EventP2PPresenter>()?.errorData, object : DataCallback<String> {
            override fun onChanged(bean: String?) {
                // Errors always stop the refresh and rebind the current list adapter before the
                // message is shown as a toast.
                pr_layout.finishRefresh()
                bindListAdapter(getListAdapter())
                ToastUtils.show(context, bean)
            }
        })
    }
}
