/*
 * Shows the teams of one list type in a pull-to-refresh list, with its data loaded by the view
 * model. onViewReady stores the type and turns each pull into refreshData, and onLazyInitView
 * starts the first refresh once. Each finished refresh calls onRefreshed, which builds the adapter
 * chain the first time and only redraws after that, while onPageLoaded stops the refresh
 * indicator. A tap on a row opens the team detail page, and a tap on an avatar opens that user's
 * home page.
 */
package com.garlavo.liudao.ui.team.p2p

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.TeamP2PAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.model.entity.TeamP2PListEntity
import com.garlavo.liudao.router.PostEventRouter
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_team_p2p_list.*

class TeamP2PListFragment : BaseListFragment<TeamP2pListModel, TeamP2PAdapter>() {

  companion object {
    fun newInstance(args: Bundle): TeamP2PListFragment {
      val fragment = TeamP2PListFragment()
      fragment.arguments = args
      return fragment
    }
  }

  override fun onViewReady(savedInstanceState: Bundle?) {
    // The "team_type" argument is stored as the list type; when there are no arguments it falls
    // back to 1.
    viewModel.type = arguments?.getInt("team_type") ?: 1
    pr_layout.setPullRefreshListener(object : PullRefreshListener() {
      override fun onRefresh() {
        super.onRefresh()
        refreshData()
      }
    })
  }

  override fun onLazyInitView(savedInstanceState: Bundle?) {
    super.onLazyInitView(savedInstanceState)
    pr_layout.autoRefresh()
  }

  override fun initView() {
    super.initView()
    // Error or status text from the view model is shown as a toast.
    viewModel.messageLiveData.observe(this, Observer {
      UiUtils.showToast(context, it as String?)
    })
  }

  override fun getLayoutId(): Int = R.layout.fragment_team_p2p_list

  // A null getData() means no adapter exists yet, so the first result builds TeamP2PAdapter over
  // viewModel.getItems() and wraps it in an EmptyViewAdapter that becomes the load-more adapter.
  // Later refreshes skip all this and only redraw through that wrapper.
  override fun onRefreshed() {
    if (getData() == null) {
      setAdapter(TeamP2PAdapter(context, viewModel.getItems(), R.layout.recycler_item_team_p2p))
      initLinearLayoutManager(rv_team_list, RecyclerView.VERTICAL)
      // When the empty layout is inflated, its title text is replaced with the "no teams" message.
      initLoadMoreAdapter(object : EmptyViewAdapter(context, getData()) {
        override fun onInflateEmpty(emptyView: View) {
          super.onInflateEmpty(emptyView)
          val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
          tvEmptyTitle.text = "暂无组队"
        }
      }.apply { setEmptyLayout(R.layout.view_loading_data_empty) })
      getData()?.setRecyclerView(rv_team_list)
      // The RecyclerView is given the wrapper, not the inner adapter, which is why the else branch
      // notifies getLoadMoreAdapter().
      rv_team_list.adapter = getLoadMoreAdapter()

      getData()?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
        override fun onItemClick(itemView: View?, position: Int) {
          // If getItem gives null for the position, the detail route is still sent, with a null
          // team_id.
          val data: TeamP2PListEntity? = getData()?.getItem(position)
          Router.getInstance().buildBundleRequest("liudao://team/p2p/detail")
              .withString("team_id", data?.p2p_id)
              .withCallback(PostEventRouter())
              .navigate()
        }
      })
      getData()?.setListener(UserClickListener())
    } else {
      getLoadMoreAdapter()?.notifyDataSetChanged()
    }
  }

  // A nested class, not an inner one, so it keeps no reference to the fragment; it routes avatar
  // taps to the user home path with the given user_id.
  class UserClickListener : TeamP2PAdapter.OnUserClickListener {
    override fun onUserAvatarClick(userId: String?) {
      Router.getInstance().buildBundleRequest("liudao://user/home")
          .withString("user_id", userId)
          .withCallback(PostEventRouter())
          .navigate()
    }
  }

  // Ends the indicator started by autoRefresh or by a user pull.
  override fun onPageLoaded() {
    pr_layout.finishRefresh()
  }

  override fun onDestroyView() {
    // The adapter is released along with the view, before the base class drops the reference, so
    // a rebuilt view gets a new adapter.
    getData()?.release()
    super.onDestroyView()
  }
}
