/*
 * Shows a refreshable list of ImpressMsgEntity items loaded by an ApplyReceivedPresenter and lets
 * the user act on each item. Loading starts from three places: the first lazy init, a
 * pull-to-refresh, and a "refresh_impress_wait" string event on RxBus. Each of these ends in
 * onRefresh, which asks the presenter for data. observeData then routes the presenter's list and
 * error results back into the view. setData builds the adapters once, wraps them with an empty
 * state, and wires the item callbacks that open other screens through the parent fragment. The
 * RxBus subscription is registered in onSubscribeEvent and released in onDestroyView.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.ImpressMsgAdapter2
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.entity.ImpressMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.dynamic.ImpressionEditFragment
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils

import kotlinx.android.synthetic.main.fragment_impress_wait.*

class ImpressWaitFragment : BaseListFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_impress_wait

    // Each read of this property builds a fresh ApplyReceivedPresenter through newPresenter; the
    // calls in this class go through mPresenter instead.
    override val presenter: BasePresenter
        get() = newPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the subscription registered under this fragment in onSubscribeEvent, so bus events
        // stop reaching a view that has been torn down.
        RxBus.getInstance().unregister(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The first load starts by triggering the pull-refresh layout, whose listener set in
        // viewCreate calls onRefresh.
        pr_layout.startRefresh()
    }

    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
        val disposable = RxBus.getInstance().toObservable(String::class.java)
                .subscribeWith(object : RxBusObserver<String>() {
                    override fun onEvent(action: String) {
                        // Only the exact string "refresh_impress_wait" triggers a reload; any
                        // other string event on the bus is ignored.
                        when (action) {
                            "refresh_impress_wait" -> {
                                // The null-safe call skips the refresh when the event arrives
                                // while the fragment has no view.
                                pr_layout?.startRefresh()
                            }
                        }
                    }
                })
        // Keying the disposable by this fragment lets onDestroyView release it with a single
        // unregister call.
        RxBus.getInstance().register(this, disposable)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                this@ImpressWaitFragment.onRefresh()
            }
        })
    }

    override fun setData(list: ArrayList<*>) {
        // The adapters and decoration are created only on the first delivery; later deliveries
        // only notify listAdapter of a change.
        if (adapter == null) {

            adapter = ImpressMsgAdapter2(context!!, list, R.layout.recycler_item_impress_wait)
            setLinearLayoutManager(rv_msg_list, RecyclerView.VERTICAL)
            rv_msg_list.addItemDecoration(DividerItemDecoration(context, 0, 1,
                    context.resources.getColor(R.color.line_color)))

            // Wrapping the item adapter lets an empty list show the empty-state layout, with its
            // own title text, instead of a blank list.
            val emptyAdapter = object : EmptyStateAdapter(this.context, adapter as RecyclerView.Adapter<*>?) {
                override fun onEmptyViewCreated(emptyView: View) {
                    super.onEmptyViewCreated(emptyView)
                    val tv = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tv.text = "暂无待评价～"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            listAdapter = wrapAdapter(emptyAdapter)

            rv_msg_list.adapter = listAdapter

            (adapter as ImpressMsgAdapter2?)?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    val data = (adapter as ImpressMsgAdapter2?)?.getItem(position) as ImpressMsgEntity?

                    val bundle = Bundle()
                    bundle.putString("user_id", data?.user_id)
                    bundle.putString("user_name", data?.nickname)
                    bundle.putString("head_image", data?.headImage)
                    // When the item or its sex value is null, the sex falls back to 2.
                    bundle.putInt("user_sex", data?.sex ?: 2)

                    (parentFragment as BaseFragment).start(ImpressionEditFragment.newInstance(bundle))
                }
            })
            (adapter as ImpressMsgAdapter2?)?.setOnItemSelectListener(object : ImpressMsgAdapter2.OnItemSelectListener {
                // Selecting an item opens that user's home page and passes only the user id.
                override fun onItemSelect(item: ImpressMsgEntity) {
                    val bundle = Bundle()
                    bundle.putString("user_id", item.user_id)
                    (parentFragment as BaseFragment).start(UserHomeFragment.newInstance(bundle))
                }
            })
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }


    override fun onRefresh() {
        super.onRefresh()
        // Both refresh and retry call loadData with a first argument of 1 and the current
        // mPageIndex.
        mPresenter?.loadData(1, mPageIndex)
    }

    override fun onRetry() {
        super.onRetry()
        mPresenter?.loadData(1, mPageIndex)
    }

    override fun observeData() {
        super.observeData()
        observe(mPresenter?.listData, object : DataCallback<MultiPageEntity<ImpressMsgEntity>>() {
            override fun onChanged(entity: MultiPageEntity<ImpressMsgEntity>?) {
                // A cached entity leaves the refresh indicator running, so the indicator stops
                // only when a non-cached result or an error arrives. Every entity, cached or not,
                // still goes to handlePage.
                val isFromCache = entity?.isCache == true
                if (!isFromCache) {
                    pr_layout.finishRefresh()
                }
                handlePage(entity)
            }
        })

        observe(mPresenter?.errorData, object : DataCallback<String>() {
            override fun onChanged(data: String?) {
                // An error always ends the refresh indicator and shows the message as a toast.
                pr_layout.finishRefresh()
                ToastUtils.show(context, data)
            }
        })
    }

    private fun newPresenter(): ApplyReceivedPresenter {
        return ApplyReceivedPresenter(this.context)
    }


    companion object {

        /**
         * The caller's bundle becomes the fragment's arguments; none of its keys are read in this
         * class.
         */
        fun newInstance(args: Bundle): ImpressWaitFragment {
            val fragment = ImpressWaitFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
