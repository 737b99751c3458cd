/*
 * Shows a pull-to-refresh list of dynamic messages backed by an ApplyReceivedPresenter. Once the
 * enter animation ends, an automatic refresh fires the refresh listener, which asks the presenter
 * to load the current page. bindData observes the presenter's pages and error message, and each
 * page is passed to applyPage. setListData builds the adapter chain and the click handlers on its
 * first call and afterwards only notifies the outer adapter. Item and avatar taps open detail,
 * album or user-home fragments depending on fields of the tapped entity.
 */
package com.garlavo.liudao.ui.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.DynamicMsgAdapter
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.DynamicMsgEntity
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.ui.album.AlbumDefaultFragment
import com.garlavo.liudao.ui.album.AlbumShowFragment
import com.garlavo.liudao.ui.dynamic.DynamicDetailFragment
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.widget.DividerItemDecoration
import com.renvafen.adapter.recyclerview.RecyclerViewListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_dynamic_msg.*

class DynamicMsgFragment : BaseListFragment<DynamicMsgAdapter>() {

    // Returns the concrete type, so that the casts elsewhere in this class hold for whatever
    // obtainPresenter hands to the base class.
    fun createPresenter(): ApplyReceivedPresenter {
        return ApplyReceivedPresenter(context)
    }

    override fun obtainPresenter(): BasePresenter {
        return createPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_msg
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The refresh is started here rather than in viewCreate, so it happens only once the enter
        // animation has finished.
        pr_layout.autoRefresh()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Forwards to the fragment's own onRefresh, which loads data through the
                // presenter.
                this@DynamicMsgFragment.onRefresh()
            }
        })
    }

    override fun bindData() {
        super.bindData()

        observe((presenter as ApplyReceivedPresenter?)?.pages, object : DataCallback<MultiPageEntity<DynamicMsgEntity>> {
            override fun onChanged(result: MultiPageEntity<DynamicMsgEntity>?) {
                // A null result or a fresh result stops the refresh indicator, but a cached page
                // leaves it running; the page is applied in every case.
                if (result?.isCache != true) {
                    pr_layout.finishRefresh()
                }
                applyPage(result)
            }
        })

        observe((presenter as ApplyReceivedPresenter?)?.errorMessage, object : DataCallback<String?> {
            override fun onChanged(result: String?) {
                // A failed load also stops the indicator, so the list does not stay in the
                // refreshing state.
                pr_layout.finishRefresh()
                ToastUtils.show(context, result)
            }
        })

    }

    override fun setListData(list: ArrayList<*>) {
        // The first call builds the adapter, layout manager, divider, empty view and listeners;
        // every later call only notifies, so none of these are added twice.
        if (adapter == null) {
            adapter = DynamicMsgAdapter(context, list, R.layout.recycler_item_dynamic_msg)
            setLayoutManager(rv_msg_list, LinearLayoutManager.VERTICAL)
            rv_msg_list.addItemDecoration(DividerItemDecoration(
                    context, 0, 1,
                    context.resources.getColor(R.color.line_color)))

            // Empty view shows a "no data" title
            val emptyAdapter = object : EmptyStateAdapter(context, adapter) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById(R.id.tv_empty_title) as TextView
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyLayout(R.layout.view_loading_data_empty)
            listAdapter = wrapAdapter(emptyAdapter)

            rv_msg_list.adapter = listAdapter

            adapter?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item = adapter?.getItem(position) as DynamicMsgEntity?
                    when (item?.sub_type) {
                        1, 2 -> {
                            val bundle = Bundle()
                            bundle.putString("dynamic_id", item.bubble_id)
                            start(DynamicDetailFragment.newInstance(bundle))
                        }
                        3, 4 -> {
                            // An album_type of 1 opens the default album screen, and any other
                            // value opens the show screen.
                            if (item!!.album_type == 1) {
                                start(AlbumDefaultFragment())
                            } else {
                                start(AlbumShowFragment())
                            }
                        }
                    }
                }

            })

            adapter?.setOnAvatarClickListener(object : DynamicMsgAdapter.OnAvatarClickListener {
                override fun onAvatarClick(item: DynamicMsgEntity) {
                    if (item.privacy_type == 1) {     // 不允许查看匿名用户
                        ToastUtils.show(context, getString(R.string.view_anonymous_user_home_tip))
                    } else {
                        // For example, a user with sex 1 who taps another user with sex 1 gets the
                        // tip, while tapping their own avatar goes straight to the home page.
                        if (!LocalDataCache.isCurrentUser(item.user_id) && LocalDataCache.userInfoTable.sex == 1 &&
                                item.sex == 1) {  // 自己是男性用户, 不能看其他男性用户的主页
                            ToastUtils.show(context, getString(R.string.view_males_user_home_tip))
                        } else {
                            val bundle = Bundle()
                            bundle.putString("user_id", item.user_id)
                            start(UserHomeFragment.newInstance(bundle))
                        }
                    }
                }
            })
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }

    override fun onRefresh() {
        // The base call runs first, so loadPage receives whatever page value it leaves behind.
        super.onRefresh()
        (presenter as ApplyReceivedPresenter?)?.loadPage(page)
    }

    override fun onLoadMore() {
        // This is the same presenter call as a refresh; only the base class's handling of page
        // differs.
        super.onLoadMore()
        (presenter as ApplyReceivedPresenter?)?.loadPage(page)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
