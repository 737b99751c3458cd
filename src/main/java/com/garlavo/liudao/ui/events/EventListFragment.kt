/*
 * Shows a pull-to-refresh list of team events that EventP2PPresenter loads, and turns taps on each
 * item into presenter calls or new screens. Control starts in onLazyInitView, which starts the
 * refresh. The refresh listener calls refreshData, and the presenter's eventListData result goes
 * through applyPage to setListData, which builds the adapters on the first page only. RxBus
 * subscriptions update the sex and city filters or an item's like flag, and onDestroyView
 * unregisters both. Delete and close results come back through operationResult and apply to
 * currentEvent, the item whose menu was opened last.
 */
package com.garlavo.liudao.ui.events

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.adapter.EventAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.MenuListEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.model.TeamEventEntity
import com.garlavo.liudao.model.event.EventChoiceEvent
import com.garlavo.liudao.model.event.EventLikeEvent
import com.garlavo.liudao.event.FragmentLauncher
import com.garlavo.liudao.ui.dynamic.ComplaintFragment
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.widget.MenuPopup
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.MessageDialog
import kotlinx.android.synthetic.main.fragment_event_list.*

import java.util.ArrayList

/**
 * 组队活动列表
 */
class EventListFragment : BaseListFragment<EventP2PPresenter, TeamEventEntity>() {
    companion object {
        /**
         * Arguments must hold an "event_type" int, because viewCreate reads it into eventType.
         */
        fun newInstance(bundle: Bundle): EventListFragment {
            val fragment = EventListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Chooses the first and fourth arguments of loadEvents. It keeps 1 only until viewCreate
     * overwrites it, and a missing "event_type" key reads as 0.
     */
    private var eventType = 1

    /**
     * Filter values stay null until an EventChoiceEvent arrives, and they are passed to loadEvents
     * as they stand.
     */
    private var sex: Int? = null
    private var cityId: Int? = null
    /**
     * Set when an item's more-menu opens, so a later operationResult applies to that item even if
     * another list change happened in between.
     */
    private var currentEvent: TeamEventEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_event_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (adapter as EventAdapter?)?.release()
        RxBus.getDefault().unregister(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Only starts the pull-to-refresh animation. The data request runs from the
        // PullRefreshListener set in viewCreate.
        pr_layout.startRefreshing()
    }

    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        // A filter change stores the new values and refreshes only once an adapter exists. Before
        // the first page, the stored values are used by the pending first refresh.
        val disposable = RxBus.getDefault().eventsOf(EventChoiceEvent::class.java)
                .subscribeWith(object : RxBusObserver<EventChoiceEvent>() {
                    override fun onNext(event: EventChoiceEvent) {
                        sex = event.sex
                        cityId = event.cityId
                        if (adapter != null) {
                            pr_layout?.startRefreshing()
                        }
                    }
                })
        RxBus.getDefault().register(this, disposable)
        // Marks the matching event as liked locally instead of reloading the list.
        val likeDisposable = RxBus.getDefault().toObservable(EventLikeEvent::class.java)
                .subscribeWith(object : RxBusObserver<EventLikeEvent>() {
                    override fun onNext(event: EventLikeEvent) {
                        // Stops at the first item whose team_id matches. Nothing changes if no
                        // item matches, but the list is still redrawn.
                        for (item in list) {
                            if (item.team_id == event.eventId) {
                                item.is_praise = 1
                                break
                            }
                        }
                        listAdapter?.notifyDataSetChanged()
                    }
                })
        RxBus.getDefault().register(this, likeDisposable)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // Bundle.getInt returns 0 when the key is absent, and 0 selects the other fourth argument
        // in loadEvents.
        eventType = arguments.getInt("event_type")
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    /**
     * On the first call it builds the adapter chain with the passed list. Later calls only redraw,
     * so the base class must keep updating that same list object.
     */
    override fun setListData(list: ArrayList<TeamEventEntity>) {
        if (null == adapter) {
            adapter = EventAdapter(hostContext, list, R.layout.recycler_item_team_event)
            setupLayoutManager(rv_event_list, 1)
            // Wraps the item adapter so an empty list shows view_loading_data_empty with its title
            // replaced.
            val emptyAdapter = object : EmptyStateAdapter(hostContext, adapter) {
                override fun onEmptyViewCreated(emptyView: View) {
                    super.onEmptyViewCreated(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无组队"
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            // The list itself notifies listAdapter, the outer wrapper, rather than the inner
            // EventAdapter.
            listAdapter = wrapAdapter(emptyAdapter)
            rv_event_list.adapter = listAdapter
            (adapter as EventAdapter?)?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // A null item still opens the detail screen, with a null "event_id".
                    val item = (adapter as EventAdapter?)?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("event_id", item?.team_id)
                    // Screens are opened by posting a FragmentLauncher on the bus rather than by a
                    // direct transaction.
                    RxBus.getDefault().post(FragmentLauncher(EventDetailFragment.newInstance(bundle) as BaseFragment))
                }

            })
            (adapter as EventAdapter?)?.setActionListener(object : EventAdapter.ActionListener {
                override fun onMoreClick(item: TeamEventEntity) {
                    // The menu's entries are the drawable ids of its icons, and onMenuSelected
                    // switches on those same ids.
                    MenuPopup(hostContext).reset()
                            .bind(item)
                            .setListener(object : MenuPopup.Listener {
                                override fun onMenuSelected(place: Int) {
                                    when (place) {
                                        R.drawable.btn_menu_delete -> {
                                            MessageDialog(hostContext)
                                                    .create()
                                                    .setTitle("提示")
                                                    .setMessage("是否删除该组队活动?")
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                        hostActivity.showLoading()
                                                        // The loading indicator shown here is hidden by the
                                                        // operationResult or errorData observer.
                                                        presenter?.deleteEvent(item.team_id)
                                                    })
                                                    .show()
                                        }
                                        R.drawable.btn_menu_close -> {
                                            MessageDialog(hostContext)
                                                    .create()
                                                    .setTitle("提示")
                                                    .setMessage("是否关闭该组队活动?")
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                        hostActivity.showLoading()
                                                        presenter?.closeEvent(item.team_id)
                                                    })
                                                    .show()
                                        }
                                        R.drawable.btn_menu_complain -> {
                                            val bundle = Bundle()
                                            // The complaint screen gets a fixed business type
                                            // along with the event and author ids.
                                            bundle.putInt("business_type", 5)
                                            bundle.putString("business_id", item.team_id)
                                            bundle.putString("user_id", item.user_id)
                                            RxBus.getDefault().post(FragmentLauncher(ComplaintFragment.newInstance(bundle) as BaseFragment))
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            })
                            .apply {
                                // Own events (is_self == 1) offer delete and close, and any other
                                // event offers only the complaint entry.
                                if (item.is_self == 1) {
                                    addItem(MenuListEntity(R.drawable.btn_menu_delete, "删除组队"))
                                    addItem(MenuListEntity(R.drawable.btn_menu_close, "关闭组队"))
                                } else {
                                    addItem(MenuListEntity(R.drawable.btn_menu_complain, "匿名举报"))
                                }
                            }
                            .setCancelable(false)
                            .show()
                    // Assigned after show(), which the listener closures don't need because they
                    // capture item directly.
                    currentEvent = item
                }

                override fun onUserClick(item: TeamEventEntity) {
                    // Opens the author's home only when the presenter's permission check returns
                    // true. A null presenter counts as false.
                    if (presenter?.checkUserPermission(item.user_id, item.sex) == true) {
                        val bundle = Bundle()
                        bundle.putString("user_id", item.user_id)
                        RxBus.getDefault().post(FragmentLauncher(UserHomeFragment.newInstance(bundle) as BaseFragment))
                    }
                }

                override fun onLikeClick(item: TeamEventEntity) {
                    // Blocks a second like on the client. A successful like only shows as liked
                    // once an EventLikeEvent with this id arrives.
                    if (item.is_praise == 1) {
                        UiUtils.showToast(hostContext, "您已经点赞过了")
                    } else {
                        presenter?.praiseEvent(item.team_id)
                    }
                }

                override fun onJoinClick(item: TeamEventEntity) {
                    // The presenter's canJoin decides, and the publisher's nickname is passed on
                    // for the join screen.
                    if (presenter?.canJoin(item) == true) {
                        val bundle = Bundle()
                        bundle.putString("event_id", item.team_id)
                        bundle.putString("event_publisher", item.nickname)
                        RxBus.getDefault().post(FragmentLauncher(EventJoinFragment.newInstance(bundle) as BaseFragment))
                    }
                }
            })
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs the base-class refresh hook first, then requests with the current filters.
     */
    override fun refreshData() {
        super.refreshData()
        // eventType maps to the first argument as 2→1 and 3→2, with null for any other value. The
        // fourth argument is 2 only for eventType 0. For example, eventType 3 gives loadEvents(2,
        // sex, cityId, 1, currentOrder()), and eventType 0 gives loadEvents(null, sex, cityId, 2,
        // currentOrder()).
        presenter?.loadEvents(
                when (eventType) {
                    2 -> 1
                    3 -> 2
                    else -> null
                },
                sex,
                cityId,
                if (eventType == 0) 2 else 1,
                currentOrder())
    }

    /**
     * Makes the same presenter request as refreshData. It differs only in calling the base class's
     * loadMoreData hook first.
     */
    override fun loadMoreData() {
        super.loadMoreData()
        presenter?.loadEvents(
                when (eventType) {
                    2 -> 1
                    3 -> 2
                    else -> null
                },
                sex,
                cityId,
                if (eventType == 0) 2 else 1,
                currentOrder())
    }

    override fun createPresenter(): EventP2PPresenter {
        return EventP2PPresenter(hostContext)
    }

    override fun subscribeData() {
        super.subscribeData()

        // A cached page leaves the refresh indicator running, since fresh data is still expected.
        // applyPage receives every page, cached or not, including null.
        observe(presenter?.eventListData(), object : DataCallback<MultiPageEntity<TeamEventEntity>> {
            override fun onChanged(data: MultiPageEntity<TeamEventEntity>?) {
                // isCache must be exactly true to count as cached, so a null page also ends the
                // refresh.
                if (data?.isCache != true) {
                    pr_layout.finishRefreshing()
                }
                applyPage(data)
            }
        })

        // Every result hides loading and shows the success toast, even values other than 1 and 2.
        observe(presenter?.operationResult(), object : DataCallback<Int?> {
            override fun onChanged(data: Int?) {
                hostActivity.hideLoading()
                UiUtils.showToast(hostContext, "操作成功")
                // 1 removes currentEvent from the list, and 2 sets its status to 2. Both are local
                // changes, with no reload.
                if (null != data && data == 1) {
                    list.remove(currentEvent)
                    listAdapter?.notifyDataSetChanged()
                } else if (null != data && data == 2) {
                    currentEvent?.status = 2
                    listAdapter?.notifyDataSetChanged()
                }
            }
        })

        // On any error it ends both the loading dialog and the refresh, re-applies listAdapter
        // through the base class's applyAdapter, and shows the message.
        observe(presenter?.errorData, object : DataCallback<String> {
            override fun onChanged(data: String?) {
                hostActivity.hideLoading()
                pr_layout.finishRefreshing()
                applyAdapter(listAdapter)
                UiUtils.showToast(hostContext, data)
            }
        })
    }
}
