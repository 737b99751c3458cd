/*
 * Shows a pull-to-refresh list of team entries from TeamListViewModel, with the view model's type
 * and sort filters set from the "team_type" argument. The first refresh result builds the adapter
 * and its empty-view wrapper, and wires item, avatar, like, join and more-menu taps to router
 * navigation or view model calls. Later refreshes only redraw the rows. Bus events change the sex
 * and city filters, mark entries, or ask for a reload, and these subscriptions live from
 * subscribeEvents until onDestroyView.
 */
package com.garlavo.liudao.ui.team

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.adapter.TeamListAdapter
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.DescriptionHolder
import com.garlavo.liudao.event.ImageUrlHolder
import com.garlavo.liudao.event.TeamChoiceEvent
import com.garlavo.liudao.getScreenLocation
import com.garlavo.liudao.model.entity.TeamListEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.HomeVisitGuard
import com.garlavo.liudao.guard.TeamSignUpGuard
import com.garlavo.liudao.widget.ActionSheetDialog
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog

@PageName(value = "组队列表")
class TeamListFragment : BaseListFragment<TeamListViewModel, TeamListAdapter>() {

    /**
     * viewCreate always overwrites this, so the default of 1 is seen only if the field is read
     * before the view is created.
     */
    private var teamType: Int = 1

    companion object {
        /**
         * The bundle is stored as the fragment's arguments, and viewCreate reads "team_type" from
         * it.
         */
        fun newInstance(args: Bundle): TeamListFragment {
            return TeamListFragment().apply { arguments = args }
        }
    }

    /**
     * Scrolls the list to its first row and starts an automatic refresh on the pull layout, so a
     * reload begins at the top of the list.
     */
    private fun showLoadMoreFooter() {
        view?.findViewById<RecyclerView>(ViewIds.ViewId.rv_team_list)?.scrollToPosition(0)
        view?.findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout)?.autoRefresh()
    }

    override fun onDestroyView() {
        // Releases the adapter before the base class lets go of it, and drops every bus
        // subscription registered in subscribeEvents, so events stop reaching a fragment whose
        // view is gone.
        data?.release()
        super.onDestroyView()
        RxBus.getInstance().unregister(this)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // A missing "team_type" argument reads as 0, unlike the field default of 1, and 0 is the
        // only value that selects sort 2 below.
        teamType = arguments?.getInt("team_type") ?: 0
        // Types 2 and 3 pin the list's type filter to 1 and 2; every other type leaves it null.
        viewModel.type = when (teamType) {
            2 -> 1
            3 -> 2
            else -> null
        }

        viewModel.sort = if (teamType == 0) 2 else 1
        // This listener is how a pull reloads data, whether the user starts it or autoRefresh
        // does. It calls refreshData after the library's own onRefresh handling.
        requireView().findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                refreshData()
            }
        })
    }

    /**
     * The first load waits for lazy init. The view must already exist here, because requireView
     * throws otherwise.
     */
    override fun onLazyInit(bundle: Bundle?) {
        super.onLazyInit(bundle)
        requireView().findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).autoRefresh()
    }

    override fun initView() {
        super.initView()
        // Any value on this stream counts as success. It closes the loading indicator opened by
        // the delete or close confirmations and redraws every row.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "操作成功")
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // Failures and other server text come through here. This also closes the loading
        // indicator, so a failed action never leaves it showing.
        viewModel.messageLiveData.observe(this, Observer<String> { message ->
            mActivity.dismissLoading()
            UiUtils.showToast(context, message)
        })
    }

    /**
     * Stops the pull layout's refresh indicator once a page has loaded.
     */
    override fun onPageLoaded() {
        requireView().findViewById<PullRefreshLayout>(ViewIds.ViewId.pr_layout).finishPullRefresh()
    }

    /**
     * On the first refresh after the view is created, data is null and the adapter and all
     * listeners are built. Every later refresh only calls notifyDataSetChanged on the existing
     * wrapper.
     */
    override fun onRefreshed() {
        if (null == data) {
            data = TeamListAdapter(context, viewModel.items, R.layout.recycler_item_team)
            initLinearLayoutManager(requireView().findViewById(ViewIds.ViewId.rv_team_list), 1)
            // The wrapper shows view_loading_data_empty, with its title set to "暂无组队", when the
            // team adapter has no rows.
            setAdapter(object : EmptyViewAdapter(context, data) {
                override fun convertEmptyView(emptyView: View) {
                    super.convertEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无组队"
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) })

            // The adapter gets a reference to the same RecyclerView before that view is given
            // loadMoreAdapter.
            data?.recyclerView = requireView().findViewById(ViewIds.ViewId.rv_team_list)
            requireView().findViewById<RecyclerView>(ViewIds.ViewId.rv_team_list).adapter = loadMoreAdapter

            data?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    // The position is looked up in the team adapter. If no entity is returned, a
                    // null team_id is passed to the detail route.
                    val entity = data?.getItem(i)
                    Router.getInstance().buildBundleRequest("liudao://team/detail").withString("team_id", entity?.team_id).setCallback(PostEventRouter())
                            .navigate()
                }
            })

            data?.setListener(object : TeamListAdapter.TeamListListener {
                override fun onAvatarClick(item: TeamListEntity) {
                    // HomeVisitGuard is built from the user's id and sex and is set as the
                    // interceptor, so it can stand between the tap and the user home page.
                    Router.getInstance().buildBundleRequest("liudao://user/home").withString("user_id", item.user_id)
                            .setInterceptor(HomeVisitGuard(context, item.user_id, item.sex))
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onLikeClick(item: TeamListEntity, view: View) {
                    // A team already praised (is_praise == 1) only gets a toast, and no request is
                    // sent.
                    if (item.is_praise == 1) {
                        UiUtils.showToast(context, "您已经点赞过了")
                    } else {
                        val screenLocation = view.getScreenLocation() // 获取组件在屏幕中的位置
                        // The tapped view must be an ImageView, because the cast throws for any
                        // other type. The animation size comes from the icon's drawable.
                        val drawable = (view as ImageView).drawable
                        val width = drawable.intrinsicWidth
                        // Example: a 40x40 drawable gives a 40x50 animation. In a 60 px tall view,
                        // the integer division (60-50)/2 places it 5 px below the view's top edge,
                        // so it is centred vertically.
                        val height = (drawable.intrinsicHeight * 1.25f).toInt()
                        val lottieView = LottieAnimationView(context).apply {
                            layoutParams = ViewGroup.LayoutParams(width, height)
                            x = screenLocation[0].toFloat() + view.getPaddingLeft()
                            y = screenLocation[1].toFloat() + ((view.getHeight() - height) / 2)
                            setAnimation("like_anim.json")
                            imageAssetsFolder = "like_anim"
                            playAnimation()
                            addAnimatorListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    super.onAnimationEnd(animation)
                                    // The animation view removes itself from the activity's
                                    // content layout when playback ends, so views don't build up
                                    // with repeated likes.
                                    mActivity.contentLayout.removeView(this@apply)
                                }
                            })
                        }
                        mActivity.contentLayout.addView(lottieView)
                        // The praise request is sent as the animation starts, without waiting for
                        // it to finish.
                        viewModel.praiseTeam(item.team_id)
                    }
                }

                override fun onJoinClick(item: TeamListEntity) {
                    // The publisher's nickname goes along with the team id. TeamSignUpGuard
                    // receives the whole entity as the route's interceptor.
                    Router.getInstance().buildBundleRequest("liudao://team/join")
                            .withString("team_id", item.team_id)
                            .withString("team_publisher", item.nickname)
                            .setInterceptor(TeamSignUpGuard(context, item))
                            .setCallback(PostEventRouter())
                            .navigate()
                }

                override fun onMoreClick(item: TeamListEntity) {
                    // Menu items are identified by their drawable resource id. That id is what
                    // onItemSelected receives as itemText and matches against.
                    val dialog = ActionSheetDialog(context)
                            .initViews()
                            .setTeamEntity(item)
                            .setListener(object : ActionSheetDialog.MenuItemListener {
                                override fun onItemSelected(itemText: Int) {
                                    when (itemText) {
                                        R.drawable.btn_menu_complain -> Router.getInstance().buildBundleRequest("liudao://complaint")
                                                .withInt("business_type", 5)
                                                .withString("business_id", item.team_id)
                                                .withString("user_id", item.user_id)
                                                .withInt("user_sex", item.sex)
                                                .setCallback(PostEventRouter())
                                                .navigate()
                                        // Confirming shows the loading indicator before
                                        // dismissTeam runs. It is closed again by the
                                        // eventLiveData or messageLiveData observer in initView.
                                        R.drawable.btn_menu_delete -> AlertDialog(context).create()
                                                .setTitle("提示")
                                                .setMessage("是否删除该组队活动?")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                    mActivity.showLoading()
                                                    viewModel.dismissTeam(item)
                                                })
                                                .show()
                                        // Closing follows the same confirm-and-load pattern as
                                        // delete, but calls applyTeam.
                                        R.drawable.btn_menu_close -> AlertDialog(context).create()
                                                .setTitle("提示")
                                                .setMessage("是否关闭该组队活动?")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                    mActivity.showLoading()
                                                    viewModel.applyTeam(item)
                                                })
                                                .show()
                                    }
                                }
                            })
                    // The poster (is_self == 1) gets delete and close. Everyone else gets only the
                    // anonymous report entry, whose handler sends business type 5 with the team
                    // and user ids.
                    if (item.is_self == 1) {
                        dialog.apply {
                            addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_delete, "删除组队"))
                            addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_close, "关闭组队"))
                        }
                    } else dialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_complain, "匿名举报"))
                    dialog.setCanceledOnTouchOutside(true).show()
                }
            })
        } else loadMoreAdapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = R.layout.fragment_team_list

    override fun subscribeEvents() {
        super.subscribeEvents()
        // The new sex and city filters are always stored. The reload happens only if the adapter
        // exists; before the first refresh, the stored values are picked up by the initial lazy
        // autoRefresh.
        RxBus.getInstance().register(this, RxBus.getInstance().toStickyObservable(TeamChoiceEvent::class.java).subscribeWith(object : RxBusObserver<TeamChoiceEvent>() {
            override fun onEvent(event: TeamChoiceEvent) {
                viewModel.sex = event.sex
                viewModel.cityId = event.cityId
                if (null != this@TeamListFragment.data) showLoadMoreFooter()
            }
        }))
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(DescriptionHolder::class.java).subscribeWith(object : RxBusObserver<DescriptionHolder>() {
            override fun onEvent(event: DescriptionHolder) {
                // The view model updates its entries from the event's description, then every row
                // is redrawn.
                viewModel.markPraised(event.description)
                loadMoreAdapter?.notifyDataSetChanged()
            }
        }))
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(ImageUrlHolder::class.java).subscribeWith(object : RxBusObserver<ImageUrlHolder>() {
            override fun onEvent(event: ImageUrlHolder) {
                // Same pattern as above, but markJoined is given the event's url.
                viewModel.markJoined(event.url)
                loadMoreAdapter?.notifyDataSetChanged()
            }
        }))
        // 接收组队刷新列表通知
        RxBus.getInstance().register(this, RxBus.getInstance().toObservable(String::class.java).subscribeWith(object : RxBusObserver<String>() {
            // "refresh_team_list" reloads whenever the adapter exists. "refresh_discover_list"
            // also requires the fragment to be visible to the user. Any other string is ignored.
            override fun onEvent(action: String) {
                when (action) {
                    "refresh_team_list" -> if (null != this@TeamListFragment.data) showLoadMoreFooter()
                    "refresh_discover_list" -> if (null != this@TeamListFragment.data && isSupportVisible) showLoadMoreFooter()
                }
            }
        }))
    }

}
