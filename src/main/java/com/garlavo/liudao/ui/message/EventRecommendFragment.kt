/*
 * Shows a pull-to-refresh list of recommended event messages. After lazy init the layout
 * auto-refreshes, and the refresh listener set in viewCreate calls refreshData, which asks the
 * presenter for message type 3 at the current pageIndex. The presenter's page LiveData is observed
 * in onPresenterReady, while its error LiveData stops the refresh and shows a toast. showList
 * builds the adapter chain on its first call and only notifies on later calls. Item and avatar
 * taps push new fragments through the parent fragment, which is cast to BaseFragment and so must
 * be one.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.EventMsgAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.EventMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.ui.events.EventDetailFragment
import com.garlavo.liudao.ui.setting.EventSettingFragment
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_event_recommend.*

/**
 * 聚会推荐
 */
class EventRecommendFragment : BaseListFragment<ApplyReceivedPresenter>() {

    override fun getLayoutId(): Int = R.layout.fragment_event_recommend

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): ApplyReceivedPresenter = ApplyReceivedPresenter(context)

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Runs on the first lazy initialisation, so the first load starts only when the fragment
        // is initialised and goes through the same listener path as a manual pull.
        pr_layout.autoRefresh()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
        fl_event_setting.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                (parentFragment as BaseFragment).start(EventSettingFragment())
            }
        })
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(mPresenter?.getEventPage(), object : DataCallback<MultiPageEntity<EventMsgEntity>>() {
            override fun onChanged(result: MultiPageEntity<EventMsgEntity>?) {
                // Cached pages leave the refresh indicator running until a fresh page or an error
                // arrives; a null result counts as not cached and also finishes it.
                if (result?.isCache != true) {
                    pr_layout.finishRefresh()
                }
                showData(result)
            }
        })
        observeData(mPresenter?.errorData, object : DataCallback<String>() {
            override fun onChanged(errorMsg: String?) {
                pr_layout.finishRefresh()
                ToastUtils.show(context, errorMsg
                )
            }
        })
    }

    override fun refreshData() {
        super.refreshData()
        // Refresh and load-more send the same request and differ only through pageIndex.
        mPresenter?.loadMessageList(3, pageIndex)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        mPresenter?.loadMessageList(3, pageIndex)
    }

    override fun showList(list: ArrayList<out Any>) {
        // The adapter chain is built only once; each later call just notifies listAdapter, the
        // outermost wrapper.
        if (adapter ==null){
            adapter = EventMsgAdapter(context, list as List<EventMsgEntity>, R.layout.recycler_item_event_recommend)
            initLayoutManager(rv_msg_list, 1)
            rv_msg_list.addItemDecoration(
                    DividerItemDecoration(context, 0, 1, context.resources.getColor
                    (R.color.line_color)))

            // Wraps the item adapter so that, when it has no items, the empty layout is shown with
            // its title replaced.
            val emptyAdapter = object : EmptyStateAdapter<RecyclerView.ViewHolder>(context, adapter as RecyclerView.Adapter<*>?) {
                override fun onEmptyViewCreated(emptyView: View) {
                    super.onEmptyViewCreated(emptyView)
                    val tvEmptyTitle: TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无推荐～"
                }

            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // The double-wrapped adapter is the one set on the RecyclerView, which is why later
            // updates notify listAdapter rather than adapter.
            listAdapter = wrapAdapter(emptyAdapter)
            rv_msg_list.adapter = listAdapter
            (adapter as EventMsgAdapter?)?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener() {
                override fun onItemClick(view: View?, position: Int) {
                    // The position goes straight to the item adapter. If no entity is found,
                    // event_id is stored as null.
                    val entity = (adapter as EventMsgAdapter?)?.getItem(position) as EventMsgEntity?
                    val bundle = Bundle()
                    bundle.putString("event_id", entity?.team_id)
                    (parentFragment as BaseFragment).start(EventDetailFragment.newInstance(bundle))
                }
            })
            (adapter as EventMsgAdapter?)?.setOnMsgClickListener(object : EventMsgAdapter.OnMsgClickListener() {
                override fun onUserClick(item: EventMsgEntity) {
                    // Blocks opening another user's home only when both the viewer's and the
                    // item's sex equal 1. For example, viewer 1 and poster 1 shows the toast,
                    // viewer 1 and poster 2 opens the home, and the viewer's own item always opens
                    // it.
                    if (!LocalDataCache.isCurrentUser(item.user_id) && LocalDataCache.userInfoTable.sex == 1 && item.sex == 1) {
                        ToastUtils.show(context, getString(R.string.view_males_user_home_tip))
                    } else {
                        val bundle = Bundle()
                        bundle.putString("user_id", item.user_id)
                        (parentFragment as BaseFragment).start(UserHomeFragment.newInstance(bundle))
                    }
                }
            })
        }else{
            listAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Attaches the given bundle as arguments; this class never reads them.
         */
        fun newInstance(args: Bundle): EventRecommendFragment {
            val fragment = EventRecommendFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
