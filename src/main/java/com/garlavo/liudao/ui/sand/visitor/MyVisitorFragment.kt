/*
 * Shows a list of the users who visited this account, grouped under sticky date headers, with
 * pull-to-refresh, an empty state and a follow toggle on each row. When onRefreshed runs with no
 * adapter yet, it builds the adapter, decorations and listeners; on later calls it only notifies
 * the wrapping loadMoreAdapter. The view model supplies the items and three LiveData streams.
 * Messages become toasts, and the vip and auth tips open dialogs that either route onward or pop
 * this fragment. The nested Route class registers the same path as the @Route annotation against
 * this fragment class.
 */
package com.garlavo.liudao.ui.sand.visitor

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.UserListAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.formatCompactDate
import com.garlavo.liudao.formatSlashDate
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.model.entity.UserListEntity
import com.garlavo.liudao.parseCompactDateMillis
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.widget.DividerDecoration
import com.garlavo.liudao.widget.StickyHeaderDecoration
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.router.annotation.Route
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ToastUtil
import kotlinx.android.synthetic.main.fragment_my_visitor.*
import java.util.Calendar
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType

@PageName("访客记录")
@Route(path = "liudao://mine/visitor")
class MyVisitorFragment : BaseListFragment<VisitorListViewModel, UserListAdapter>() {

    override fun getLayoutId(): Int = R.layout.fragment_my_visitor

    /**
     * Index 1 is the sticky header because onRefreshed adds the divider first and the header
     * second. With fewer than two decorations the list was never set up, so reset is skipped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val itemDecoration = rv_visitor_list.run {
            if (itemDecorationCount < 2) {
                return@run null
            } else {
                return@run getItemDecorationAt(1)
            }
        }
        if (itemDecoration is StickyHeaderDecoration) {
            itemDecoration.reset()
        }
    }

    /**
     * The back arrow pops this fragment, and a pull gesture on pr_layout calls refreshData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //设置状态栏颜色
        setTitleBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
            }
        })
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    /**
     * The first load is started through the pull-refresh layout, and onPageLoaded finishes that
     * refresh again.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        pr_layout.startRefresh()
    }

    override fun initObserver() {
        super.initObserver()
        // The vip dialog can be dismissed with back, but not by touching outside it. Its positive
        // button replaces this fragment with the vip route, and its cancel button leaves the page.
        viewModel.vipTip.observe(this, Observer<String> {
            CustomActionDialog(context).show3()
                    .setMessage(it)
                    .setPositiveButton(getString(R.string.become_vip), object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Router.getInstance().buildRequest("liudao://vip").navigate(FragmentRouter(this@MyVisitorFragment).setReplace(true)).go()
                        }
                    })
                    .setCancelListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            popBack()
                        }
                    })
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .show()

        })
        // Unlike the vip dialog, this one sets setCancelable(false), so back does not dismiss it.
        // The user either goes to the auth route, which replaces this fragment, or cancels, which
        // pops the fragment.
        viewModel.authTip.observe(this, Observer<String> {
            CustomActionDialog(context).show3()
                    .setMessage(it)
                    .setPositiveButton(getString(R.string.to_auth), object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            Router.getInstance().buildRequest("liudao://auth").navigate(FragmentRouter(this@MyVisitorFragment).setReplace(true)).go()
                        }
                    })
                    .setCancelListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            popBack()
                        }
                    })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show()
        })
        viewModel.messageLiveData.observe(this, Observer<String> {
            ToastUtil.showToast(context, it)
        })

    }

    /**
     * A null adapter marks the first successful load, so all list wiring happens here exactly once
     * per view. Every later call only redraws through loadMoreAdapter.
     */
    override fun onRefreshed() {
        if (adapter == null) {
            setAdapter(UserListAdapter(context, viewModel.items, R.layout.recycler_item_user_linear))
            initLinearLayoutManager(rv_visitor_list, LinearLayoutManager.VERTICAL)
            rv_visitor_list.addItemDecoration(
                    DividerDecoration(context, LinearLayoutManager.HORIZONTAL, 1, context.resources.getColor(R.color.line_color)).apply {
                        setMargin(ScreenAdapter.adaptWidth(40))
                    })

            // Both labels are computed once, when the list is built, in the same compact format
            // that getHeaderTitle compares with item.date. Subtracting one calendar day lets
            // Calendar handle month and year boundaries.
            var today: String
            var yesterday: String

            Calendar.getInstance().run {
                today = time.formatCompactDate() ?: ""
                add(Calendar.DATE, -1)
                yesterday = time.formatCompactDate() ?: ""
            }

            rv_visitor_list.addItemDecoration(object : StickyHeaderDecoration() {
                override fun getItemOffsets(outRect: Rect, itemView: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, itemView, parent, state)
                    // Items inside a group reuse their bottom padding as top padding, which keeps
                    // the spacing between rows symmetric.
                    val bottom = itemView.paddingBottom
                    // An item that starts a date group sits right under its header, so it gets no top padding
                    if (outRect.top == headerHeight) {
                        itemView.setPadding(0, 0, 0, bottom)
                    } else {
                        itemView.setPadding(0, bottom, 0, bottom)
                    }
                }

                // Returns null for positions outside items. For example, an item whose date equals
                // yesterday and whose date_count is 5 gives "昨日 (5人)". Any other date is parsed
                // back to milliseconds and shown in slash form.
                override fun getHeaderTitle(position: Int): String? {
                    return viewModel.items.run {
                        if (position < 0 || position >= size) {
                            return@run null
                        }
                        val item = this[position]
                        val date = item.date
                        val day = when (date) {
                            today -> "今日"
                            yesterday -> "昨日"
                            else -> formatSlashDate(parseCompactDateMillis(date))
                        }
                        return@run "$day (${item.date_count}人)"
                    }
                }

            }.apply {
                // Sizes pass through ScreenAdapter so the header height, text size and left
                // padding scale with the screen.
                headerHeight = ScreenAdapter.adaptHeight(110)
                backgroundColor = resources.getColor(R.color.common_bg)
                textSize = ScreenAdapter.scaleSize(30)
                textColor = resources.getColor(R.color.text_summary_color)
                textFakeBold = true
                textPaddingLeft = ScreenAdapter.adaptWidth(40)
            })

            // The user adapter is wrapped so that an empty item list shows
            // view_loading_data_empty, with its title text replaced.
            initLoadMoreAdapter(object : EmptyViewAdapter(context, adapter) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvTitle: TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvTitle.text = "暂无访客～"
                }
            }.apply {
                setEmptyLayout(R.layout.view_loading_data_empty)
            })

            // The RecyclerView gets the wrapper, not the inner adapter, which is why every refresh
            // in this class notifies loadMoreAdapter.
            rv_visitor_list.adapter = loadMoreAdapter

            adapter?.apply {
                setItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // The position is resolved against the inner adapter, and its user_id is
                        // passed to the user home route. A null item passes a null id.
                        val item = this@MyVisitorFragment.adapter?.run {
                            getItem(position)
                        }
                        Router.getInstance().build("liudao://user/home").putString("user_id", item?.user_id).navigate(FragmentRouter(this@MyVisitorFragment)).go()
                    }
                })
            }

            adapter?.apply {
                // This overload takes a LikeClickListener, so it does not replace the row click
                // listener set just above.
                setItemClickListener(object : UserListAdapter.LikeClickListener {
                    override fun onLikeClick(item: UserListEntity, view: View) {
                        // The request is built from the old state: 2 when is_focus is 1, otherwise
                        // 1. The local flag is then flipped without waiting for a result. For
                        // example, is_focus 0 sends follow(id, 1), sets is_focus to 1 and plays
                        // the animation.
                        viewModel.subscriptionReleaser.follow(item.user_id, if (item.is_focus == 1) 2 else 1)
                        item.is_focus = if (item.is_focus == 1) 0 else 1
                        if (item.is_focus == 1) {
                            val animLocation = view.getScreenLocation()
                            view.visibility = View.INVISIBLE
                            (view as ImageView).drawable.run {
                                val lottieView = LottieAnimationView(context).apply {
                                    // The overlay is three times the icon drawable's intrinsic
                                    // size and centred on the icon's screen position. For example,
                                    // with a 20 px drawable and a 20 px view, the overlay is 60 px
                                    // wide and x moves 20 px left of the icon.
                                    layoutParams = ViewGroup.LayoutParams(intrinsicWidth * 3, intrinsicHeight * 3)
                                    x = animLocation[0].toFloat() - (intrinsicWidth * 3 - view.width) / 2
                                    y = animLocation[1].toFloat() - (intrinsicHeight * 3 - view.height) / 2
                                    setAnimation("user_like.json")
                                    imageAssetsFolder = "user_like"
                                    playAnimation()
                                    addAnimatorListener(object : AnimatorListenerAdapter() {
                                        // When the animation ends, the hidden icon is shown again,
                                        // the list is redrawn to show the new follow state, and
                                        // the overlay is removed from the activity root.
                                        override fun onAnimationEnd(animation: Animator?) {
                                            super.onAnimationEnd(animation)
                                            view.visibility = View.VISIBLE
                                            loadMoreAdapter?.notifyDataSetChanged()
                                            mActivity.rootLayout.removeView(this@apply)
                                        }
                                    })
                                }
                                mActivity.rootLayout.addView(lottieView)
                            }
                        } else {
                            // Unfollowing has no animation, so the list is redrawn at once.
                            loadMoreAdapter?.notifyDataSetChanged()
                        }
                    }
                })
            }
        } else {
            // On later refreshes the items list already belongs to the adapter, so a notify is
            // enough.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPageLoaded() {
        // Stops the refresh indicator, whether initData started it or the user pulled.
        pr_layout.finishRefresh()
    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT, MyVisitorFragment::class.java, "liudao://mine/visitor")
            routeMap[meta.path] = meta
        }
    }
}
