/*
 * Shows a paged list of the user's visitors, grouped under sticky date headers, inside a
 * pull-to-refresh layout. Refresh starts after the enter animation, and loadData or refreshData
 * ask the FollowPresenter for a page using the app's last known coordinates. The presenter's
 * visitorList result is checked against the cached user profile: some users get a blocking dialog
 * with today's visitor count instead of the list. For everyone else, showList builds the adapter,
 * the decorations and the empty state once, then only notifies on later pages. Tapping a row opens
 * that user's home page, and the user button toggles follow.
 */
package com.garlavo.liudao.ui.sand

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.ViewUtils
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.adapter.UserListAdapter2
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.ui.auth.AuthCenterFragment
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.ui.person.MyMemberFragment
import com.garlavo.liudao.widget.GroupHeaderDecoration
import com.garlavo.liudao.widget.DividerItemDecoration
import com.garlavo.liudao.widget.MessageDialog
import com.renvafen.recycler.adapter.RecyclerViewListeners
import com.renvafen.recycler.adapter.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import java.util.ArrayList
import java.util.Calendar

class MyVisitorFragment : BaseListFragment() {
    override fun getLayoutId() = R.layout.fragment_my_visitor

    /**
     * Index 1 is the group header, because showList adds the divider first and the header second.
     * The type check covers the case where showList never ran and there are no decorations, so
     * release is only called on a header decoration.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val item: RecyclerView.ItemDecoration? = findViewById<RecyclerView>(ViewIds.Id.rv_visitor_list).let { if (it.itemDecorationCount > 1) it.getItemDecorationAt(1) else null }
        if (item is GroupHeaderDecoration) {
            (item as GroupHeaderDecoration).release()
        }
    }

    /**
     * Refresh is started only after the enter animation, and it reaches loadData through the
     * onRefresh listener set in viewCreate.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        findViewById<PullRefreshLayout>(ViewIds.Id.pr_layout).startRefresh()
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        findViewById<AppTitleBar>(ViewIds.Id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // Every pull gesture reloads the current page through loadData.
        findViewById<PullRefreshLayout>(ViewIds.Id.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                loadData()
            }
        })
    }


    /**
     * Setup runs only while no adapter is attached, which is the first delivered page; after that
     * the shared data list has already grown, so a notify is enough.
     */
    override fun showList(list: ArrayList<UserListEntity>) {
        if (null == adapter()) {
            attachAdapter(UserListAdapter2(context, list, R.layout.recycler_item_user_linear))
            initRecyclerView(findViewById<RecyclerView>(ViewIds.Id.rv_visitor_list), 1)
            val divider = DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color))
            divider.setDividerMargin(DimenUtils.dp(40))
            findViewById<RecyclerView>(ViewIds.Id.rv_visitor_list).addItemDecoration(divider)
            // These two formatted strings are computed once, when the adapter is built. Header
            // labels therefore compare item dates to the day the list was first shown, not to the
            // day each header is drawn.
            val toDate = ViewUtils.formatDate(Calendar.getInstance().time)
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, -1)
            val yestorday = ViewUtils.formatDate(calendar.time)
            findViewById<RecyclerView>(ViewIds.Id.rv_visitor_list)
                  .addItemDecoration(object : GroupHeaderDecoration() {
                      // Out-of-range positions return null. Otherwise an item dated today or
                      // yesterday gets a fixed label, and any other date is parsed and reformatted
                      // by ViewUtils. The item's date_count is then appended in parentheses; for
                      // example, date_count 3 gives the label followed by " (3人)".
                      override fun getGroupName(position: Int): String? {
                          if (position >= 0 && position < dataList().size) {
                              val item = dataList()[position] as UserListEntity
                              val date = item.date
                              return (if (date == toDate) "今日" else if (date == yestorday) "昨日" else ViewUtils.formatDayText(ViewUtils.parseDate(date))) + " (" + item.date_count + "人)"
                          }
                          return null
                      }

                      // When the header decoration reports headerTopValue as the top offset, the
                      // item drops its top padding. Otherwise the top padding is set to match the
                      // bottom padding, and the left and right padding are always zeroed.
                      override fun getItemOffsets(outRect: Rect, itemView: View, parent: RecyclerView, state: RecyclerView.State?) {
                          super.getItemOffsets(outRect, itemView, parent, state)
                          val pading: Int = itemView.paddingBottom
                          if (outRect.top == headerTopValue) {
                              itemView.setPadding(0, 0, 0, pading)
                          } else {
                              itemView.setPadding(0, pading, 0, pading)
                          }
                      }
                  }.let {
                      it.headerHeight = DimenUtils.scale(110)
                      it.headerBgColor = resources.getColor(R.color.common_bg)
                      it.headerPadding = DimenUtils.sp(30)
                      it.headerTextColor = resources.getColor(R.color.text_summary_color)
                      it.sticky = true
                      it.textPadding = DimenUtils.dp(40)
                      it
                  })
            // The user adapter is wrapped in an EmptyStateAdapter, so an empty result shows the
            // empty layout with its own title text. The wrapped adapter becomes the list adapter
            // and is set on the RecyclerView.
            setListAdapter(wrapAdapter(object : EmptyStateAdapter(context, adapter() as RecyclerView.Adapter<*>?) {
                override fun onEmptyViewBind(emptyView: View) {
                    super.onEmptyViewBind(emptyView)
                    val tvEmptyTitle: TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无访客～"
                }
            }.apply { setEmptyLayout(R.layout.view_loading_data_empty) }))
            findViewById<RecyclerView>(ViewIds.Id.rv_visitor_list).adapter = listAdapter()
            (adapter() as UserListAdapter2?)?.setOnItemClickListener(object : RecyclerViewListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Looks up the entity in the inner adapter by the clicked position. A null
                    // entity passes a null user_id to the home page.
                    val entity = (adapter() as UserListAdapter2?)?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("user_id", entity?.user_id)
                    start(UserHomeFragment.newInstance(bundle))
                }
            })
            (adapter() as UserListAdapter2?)?.setOnUserClickListener(object : UserListAdapter2.OnUserClickListener {

                // Sends action 2 when the user is already followed and 1 otherwise. The local flag
                // is flipped and the list redrawn at once, without waiting for the request's
                // outcome.
                override fun onUserClick(item: UserListEntity) {
                    (presenter as FollowPresenter?)?.follow(item.user_id, if (item.is_focus == 1) 2 else 1)
                    item.is_focus = if (item.is_focus == 1) 0 else 1
                    listAdapter()?.notifyDataSetChanged()
                }
            })

        } else {
            listAdapter()?.notifyDataSetChanged()
        }
    }


    /**
     * Both loading paths send the same request; the page number comes from currentPage(), whose
     * value depends on the base class's paging state after super runs.
     */
    override fun loadData() {
        super.loadData()
        (presenter as FollowPresenter?)?.fetchVisitors(LiuDaoApplication.instance?.lastLatitude, LiuDaoApplication.instance?.lastLongitude, currentPage())
    }

    override fun refreshData() {
        super.refreshData()
        (presenter as FollowPresenter?)?.fetchVisitors(LiuDaoApplication.instance?.lastLatitude, LiuDaoApplication.instance?.lastLongitude, currentPage())
    }

    override fun createPresenter(): FollowPresenter {
        return FollowPresenter(context)
    }

    override fun bindPresenterData() {
        super.bindPresenterData()
        observeData((presenter as FollowPresenter?)?.visitorList, object : DataCallback<MultiPageEntity<UserListEntity>>() {
            // Cached emissions leave the pull-refresh running; only a network result finishes it.
            override fun onChanged(t: MultiPageEntity<UserListEntity>?) {
                if (t == null) return
                if (!t.isCache) {
                    findViewById<PullRefreshLayout>(ViewIds.Id.pr_layout).finishRefresh()
                }
                val toDate = ViewUtils.formatDate(Calendar.getInstance().time)
                val list = t.list
                // The count is non-zero only when the first entry is dated today. For example, an
                // empty list, or a first entry dated yesterday, gives 0.
                val visitCount: Int? = if (list == null || list.isEmpty()) {
                    0
                } else {
                    val firstData = list[0]
                    if (firstData.date == toDate) firstData.date_count else 0
                }
                val userInfoEntity = LocalDataCache.userInfoTable
                val sex = LocalDataCache.userInfoTable.sex
                // Without authentication or membership only today's visitor count is shown
                if (sex == 2 &&
                        userInfoEntity.album_auth != 1) {
                    if (!t.isCache) {
                        val toAuth = getString(R.string.to_auth)
                        MessageDialog(context).hideTitle()
                                .setMessage("今日有" + visitCount + "人看过你，认证后可查看")
                                .setPositiveButton(toAuth, object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        start(AuthCenterFragment())
                                    }
                                }).setCancelable(false).show()
                    }
                } else if (sex == 1 && userInfoEntity.is_vip != 1) {
                    if (!t.isCache) {
                        val toAuth = getString(R.string.become_vip)
                        MessageDialog(context).hideTitle()
                                .setMessage("今日有" + visitCount + "人看过你，升级诚意会员后可查看")
                                .setPositiveButton(toAuth, object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        start(MyMemberFragment())
                                    }
                                }).setCancelable(false).show()
                    }
                } else {
                    showPageData(t)
                }
            }
        })
        // A failed request also stops the refresh and redraws the current list. The error text is
        // shown as a toast.
        observeData((presenter as FollowPresenter?)?.errorData, object : DataCallback<String>() {
            override fun onChanged(t: String?) {
                findViewById<PullRefreshLayout>(ViewIds.Id.pr_layout).finishRefresh()
                refreshAdapter(listAdapter())
                ToastUtils.show(context, t)
            }
        })
    }
}
