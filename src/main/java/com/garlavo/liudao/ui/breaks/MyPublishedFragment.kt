/*
 * Shows a pull-to-refresh list of break entries held in BreakListViewModel.items. Each refresh,
 * from a pull or from initData's autoRefresh, calls refreshData. onRefreshed then builds the
 * adapter chain the first time for each view: a BreakListAdapter inside an EmptyViewAdapter, shown
 * through the base class's loadMoreAdapter. Later refreshes only notify that chain. The data field
 * holds the adapter across refreshes, and onDestroyView clears it, so the next view builds a fresh
 * chain.
 */
package com.garlavo.liudao.ui.breaks

import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.BreakListAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils

class MyPublishedFragment : BaseListFragment<BreakListViewModel, BreakListAdapter>() {
  override fun getLayoutId(): Int = R.layout.fragment_break_published

  override fun onDestroyView() {
    // The adapter is released when the view is destroyed, because it keeps a reference to the old
    // RecyclerView; this runs before the base class lets go of it.
    data?.release()
    // Nulling data sends the next onRefreshed back into the creation branch, so the new view gets
    // its own adapter.
    data = null
    super.onDestroyView()
  }

  override fun viewCreate(savedInstanceState: Bundle?) {
    requireView().findViewById<PullRefreshLayout>(R.id.pr_layout)
        .setPullRefreshListener(object : PullRefreshListener() {
          override fun onRefresh() {
            super.onRefresh()
            refreshData()
          }
        })
    viewModel.self = 1
  }

  override fun initView() {
    super.initView()
    // Messages from the view model appear as toasts, observed with the fragment as the lifecycle
    // owner.
    viewModel.messageLiveData.observe(this, Observer { UiUtils.showToast(context, it) })
  }

  override fun initData(savedInstanceState: Bundle?) {
    super.initData(savedInstanceState)
    // The first load starts through the refresh layout rather than a direct call to refreshData.
    requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
  }

  override fun onRefreshed() {
    if (data == null) {
      val context = this.context
      // The adapter is created only on the first refresh of each view; later refreshes reuse it and just notify
      // the wrapping adapter.
      data = BreakListAdapter(context, viewModel.items, R.layout.recycler_item_break_published)
      initLinearLayoutManager(requireView().findViewById(R.id.rv_break_list), LinearLayoutManager.VERTICAL)
      // The decoration is added only in the creation branch, once per view, so top offsets do not
      // stack up on later refreshes.
      requireView().findViewById<RecyclerView>(R.id.rv_break_list).addItemDecoration(TopSpacingDecoration())
      // When the list is empty, this wrapper shows view_loading_data_empty and sets the title each
      // time it binds the empty view.
      val emptyAdapter = object : EmptyViewAdapter(context, data) {
        override fun onBindEmptyView(view: View) {
          super.onBindEmptyView(view)
          val title = view.findViewById<TextView>(R.id.tv_empty_title)
          title.text = "暂无破冰"
        }
      }
      emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
      // setAdapter runs before loadMoreAdapter is read and set on the recycler view below.
      setAdapter(emptyAdapter)
      data?.recyclerView = requireView().findViewById(R.id.rv_break_list)
      requireView().findViewById<RecyclerView>(R.id.rv_break_list).adapter = loadMoreAdapter
      data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
          // If getItem returns null, withString receives a null break_id.
          val itemEntity = data?.getItem(position)
          with(Router.getInstance()) {
            buildBundleRequest("liudao://break/detail").withString("break_id", itemEntity?.task_id)
                .addInterceptor(PostEventRouter())
                .navigate()
          }
        }
      })
      // Avatar taps go to UserClickListener, which opens the user's home page with the entry's
      // user_id.
      data?.setListener(UserClickListener())
    } else {
      // Later refreshes reuse the existing chain and only notify the outermost adapter.
      loadMoreAdapter?.notifyDataSetChanged()
    }
  }

  override fun onPageLoaded() {
    // Ends the refresh indicator once a page has loaded.
    requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
  }

  class UserClickListener : BreakListAdapter.BreakListListener {
    override fun onAvatarClick(entity: BreakListEntity) {
      with(Router.getInstance()) {
        buildBundleRequest("liudao://user/home").withString("user_id", entity.user_id)
            .addInterceptor(PostEventRouter()).navigate()
      }
    }
  }

  // The first item gets only a third of the regular top spacing.
  private class TopSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      // A view with no layout position, such as one being removed, gets -1 here and so gets the
      // full spacing.
      val position = parent.getChildLayoutPosition(view)
      val itemHeight = ScreenAdapter.adaptWidth(24)
      // The division is on integers, so if adaptWidth returns 31, the first item gets 10 and every
      // other item gets 31.
      outRect.top = if (position == 0) itemHeight / 3 else itemHeight
    }
  }
}
