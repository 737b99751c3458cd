/*
 * Shows one team's details and, to its publisher, the sign-ups it received. The Param binder reads
 * teamId from the arguments and viewCreate passes it to the view model, whose LiveData drive the
 * screen: teamDetail fills the header through bindTeam, enteredTeams fills the horizontal strip of
 * selected users, and items back the sign-up list built in onRefreshed. User actions (like, join,
 * select, close, delete, report) become either view-model calls or router requests. A one-second
 * countdown runs while the team is open and reloads when time runs out; the countdown and the
 * RxBus subscription are released in onDestroyView.
 */
package com.garlavo.liudao.ui.team

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.TeamEnteredAdapter
import com.garlavo.liudao.adapter.TeamJoinAdapter
import com.garlavo.liudao.analytics.PageTitle
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.event.ImageUrlHolder
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.TeamEnteredEntity
import com.garlavo.liudao.model.entity.TeamJoinEntity
import com.garlavo.liudao.model.entity.TeamListEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.guard.HomeVisitGuard
import com.garlavo.liudao.guard.TeamSignUpGuard
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.ActionSheetDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.adapter.recyclerview.RecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.AlertDialog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_team_detail.*
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

@PageTitle("组队详情")
class TeamDetailFragment : BaseListFragment<TeamJoinViewModel, TeamJoinAdapter>(), View.OnClickListener {
    @JvmField
    var teamId: String? = null

    /**
     * The running countdown subscription, or null. showLoadMoreFooter disposes it, and bindTeam
     * calls that first, so a rebind never leaves two timers decrementing left_time.
     */
    private var timerDisposable: Disposable? = null

    /**
     * The last non-null detail received with a team_id. Click handlers, the menu and the empty
     * view read it, so before the first load they see null and fall back to their non-owner
     * branches.
     */
    private var teamDetail: TeamListEntity? = null

    private var enteredAdapter: TeamEnteredAdapter? = null
    /**
     * The sign-up chosen in the select dialog. The eventLiveData observer reads it after the
     * server confirms, to update that row and add the user to enteredUsers.
     */
    private var selectedJoin: TeamJoinEntity? = null
    /**
     * The backing list of the entered-users strip. The adapter is given this list itself, so the
     * eventLiveData observer can append to it and then only needs notifyDataSetChanged.
     */
    private val enteredUsers = ArrayList<TeamEnteredEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_team_detail
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        refreshData()
    }

    override fun initView() {
        super.initView()
        // Null emissions, or details without a team_id, are ignored, so the loading background
        // stays until a usable detail arrives.
        viewModel.teamDetail?.observe(this, Observer<TeamListEntity> {
            if (it != null && it.team_id != null) {
                view_loading_bg.setVisible(false)
                bindTeam(it)
                teamDetail = it
            }
        })

        viewModel.statusText?.observe(this, Observer<String> {
            tv_join_count.text = it
        })

        // A null or empty emission keeps the current list but still calls showEnteredUsers, so the
        // strip is created even when nobody has been selected yet.
        viewModel.enteredTeams?.observe(this, Observer<ArrayList<TeamEnteredEntity>> {
            if (it != null && !it.isEmpty()) {
                enteredUsers.clear()
                enteredUsers.addAll(it)
            }
            showEnteredUsers(enteredUsers)
        })

        // Runs when a selection succeeds: it marks selectedJoin with status 1 and appends its user
        // to the strip, then refreshes both lists locally without a reload.
        viewModel.eventLiveData.observe(this, Observer<Any> {
            mActivity.dismissLoading()
            UiUtils.showToast(context, "操作成功")
            selectedJoin?.status = 1
            enteredUsers.add(TeamEnteredEntity(selectedJoin?.user_id, selectedJoin?.headImage))
            enteredAdapter?.notifyDataSetChanged()
            loadMoreAdapter?.notifyDataSetChanged()
        })

        viewModel.joinSuccess?.observe(this, Observer<Boolean> {
            pop()
        })

        viewModel.messageLiveData.observe(this, Observer<String> {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    /**
     * On the first call getData() is null, so this builds the chain: a TeamJoinAdapter over
     * viewModel.items, wrapped in an EmptyWrapper, wrapped in the load-more adapter, which the
     * RecyclerView shows. Later calls only notify that outer adapter.
     */
    override fun onRefreshed() {
        if (getData() == null) {
            setData(TeamJoinAdapter(context, viewModel.items, R.layout.recycler_item_team_join))
            initLinearLayoutManager(rv_team_join as RecyclerView, LinearLayoutManager.VERTICAL)

            // The empty view depends on ownership. The owner gets one layout and title, and
            // everyone else gets the locked layout and its title. Both checks read teamDetail at
            // the time they run, so a null detail takes the non-owner branch.
            val headerAndFooterWrapper = object : EmptyWrapper(context, getData()) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = if (teamDetail?.is_self == 1) "暂无报名" else "组队报名信息仅发起者可见"
                }
            }
            headerAndFooterWrapper.setEmptyView(if (teamDetail?.is_self == 1) R.layout.layout_discover_empty else R.layout.layout_team_submit_lock)
            initLoadMoreAdapter(headerAndFooterWrapper)
            rv_team_join.adapter = loadMoreAdapter

            getData()?.setListener(object : TeamJoinAdapter.TeamJoinListener {
                override fun onAvatarClick(item: TeamJoinEntity) {
                    Router.getInstance().buildBundleRequest("liudao://user/home")
                            .withString("user_id", item.user_id)
                            .setCallback(FragmentRouter(this@TeamDetailFragment))
                            .navigate()
                }

                override fun onAlbumClick(albumList: ArrayList<AlbumListEntity>, index: Int) {
                    Router.getInstance().buildBundleRequest("liudao://album/view")
                            .withInt("album_position", index)
                            .withParcelableArrayList("album_list", albumList)
                            .setCallback(FragmentStarter(topFragment))
                            .navigate()
                }

                override fun onSendMessageClick(item: TeamJoinEntity) {
                    Router.getInstance().buildBundleRequest("liudao://chat")
                            .withString("session_id", item.user_id)
                            .setCallback(FragmentRouter(this@TeamDetailFragment))
                            .navigate()
                }

                // Highlights the nickname inside the question. The fixed prefix has four
                // characters, so the span runs from 4 to 4 plus the nickname's length. For a
                // three-character nickname that is 4 to 7. With a null nickname the text contains
                // "null" and the span is empty (4 to 4).
                override fun onSelectClick(item: TeamJoinEntity) {
                    val nickname = item.nickname
                    val messageStr = "是否选择" + nickname + "入围组队？选择后将无法更改"
                    val spannable = SpannableStringBuilder(messageStr)
                    val forcegroundSpan = ForegroundColorSpan(Color.rgb(58, 90, 138))
                    spannable.setSpan(CharacterStyle.wrap(forcegroundSpan),
                            4, (nickname?.length ?: 0) + 4,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    CustomActionDialog(context).builder()
                            .setMessage(spannable)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                // Only the join_id is sent. The row's UI update waits for
                                // eventLiveData, and errors arrive through messageLiveData, which
                                // also dismisses this loading dialog.
                                viewModel.joinTeam(item.join_id)
                            })
                            .setCanceledOnTouchOutside(true).show()
                    // This is set when the dialog opens, before any confirmation, because the
                    // success observer relies on it. Cancelling the dialog leaves it pointing at
                    // this item.
                    selectedJoin = item
                }

                override fun onMoreClick(item: TeamJoinEntity) {
                    ActionSheet(context).builder()
                            .addSheetItem("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                                // Reports a single sign-up entry. It uses business_type 6 and the
                                // entry's join_id, while the whole-team report in the title-bar
                                // menu uses 5 and teamId.
                                override fun onClick(which: Int) {
                                    // 进入用户举报业务
                                    Router.getInstance().buildBundleRequest("liudao://complaint")
                                            .withInt("business_type", 6)
                                            .withString("business_id", item.join_id)
                                            .withString("user_id", item.user_id)
                                            .withInt("user_sex", item.sex)
                                            .setCallback(FragmentRouter(this@TeamDetailFragment))
                                            .navigate()
                                }
                            }).setCanceledOnTouchOutside(true).show()
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Fills the header from one detail. The countdown is shown only when left_time is positive and
     * status is 0. The status label is decided from left_time as it stood on entry, not as the
     * timer later lowers it.
     */
    private fun bindTeam(detail: TeamListEntity) {
        val status = detail.status
        val leftTime = detail.left_time

        val isCountDown = leftTime > 0 && status == 0

        tv_expire_date.setVisible(isCountDown)
        // This disposes any earlier countdown before a new one may start.
        showLoadMoreFooter()

        if (isCountDown) {
            // 启动倒计时
            val observable = Observable.interval(0, 1, TimeUnit.SECONDS)
            timerDisposable = observable.computationToMainThread().subscribe {
                detail.left_time--
                val currentTime = detail.left_time
                // When time runs out, the timer is stopped and the data reloaded, so the status
                // comes from the server rather than from the local count.
                if (currentTime <= 0) {
                    showLoadMoreFooter()
                    refreshData()
                } else {
                    // Example: 93784 seconds gives hours 26 and minutes (93784 − 93600) / 60 = 3.
                    // Since hours ≥ 24, the text gets "1天" and the hour count 26 % 24 = 2. Below
                    // 24 hours the day part is an empty string.
                    val hours = (currentTime / 3600).toInt()
                    val minutes = ((currentTime - hours * 3600) / 60).toInt()
                    tv_expire_date.text = String.format("剩余%1\$s%2\$s小时%3\$s分后截止",
                            if (hours >= 24) "${hours / 24}天" else "",
                            if (hours >= 24) hours % 24 else hours,
                            minutes)
                }
            }
        }

        // The label shows when the deadline has passed or the status is 1 or 2. Any status other
        // than 1 or 2 gets the third text, which covers the expired-but-still-0 case.
        tv_team_status.setVisible(leftTime <= 0 || status == 1 || status == 2)

        tv_team_status.text = when (status) {
            1 -> "组队成功"
            2 -> "已关闭"
            else -> "已截止"
        }

        UiUtils.loadImageWithFlags(context, iv_team_cover, detail.theme_pic,
                R.drawable.list_item_place_photo, 16,
                true, true, false, false)
        tv_team_person.text = detail.member_num
        tv_team_theme.text = detail.theme_name

        // show publish info
        val isMyself = detail.is_self
        iv_vip_tag.setVisible(detail.is_vip == 1)
        val sex = detail.sex
        val auth = detail.album_auth

        // The real-auth badge needs both sex 2 and album_auth 1. Sex 2 also selects the female
        // icon and the first limit text below.
        iv_real_auth.setVisible(sex == 2 && auth == 1)
        iv_self_publish.setVisible(isMyself == 1)
        tv_limit_sex.text = if (sex == 2) "限男性" else "限女性"
        tv_team_date.text = detail.date
        tv_team_period.text = detail.time_block
        tv_team_city.text = detail.city_name

        val remark = detail.remark
        tv_team_content.setVisible(remark != null && remark.isNotEmpty())
        tv_team_content.text = detail.remark

        val distance = detail.distance
        // A negative distance is hidden. Below 1000 it prints whole metres, for example 850 gives
        // "850m". Otherwise it divides by 1000 and formats with two decimals, for example 3000
        // gives "3.00km".
        tv_user_distance.text = when {
            distance < 0 -> "距离保密"
            distance < 1000 -> distance.toInt().toString() + "m"
            else -> DecimalFormat(".00").format(distance / 1000) + "km"
        }
        tv_publish_time.text = detail.create_time
        UiUtils.loadImageWithRoundTransform(context, iv_user_avatar, detail.headImage,
                R.drawable.ic_user_avatar_default)
        iv_user_sex.setImageResource(if (sex == 2) R.drawable.list_user_sex_female
        else R.drawable.list_user_sex_male)
        tv_user_name.text = detail.nickname
        val hasJoined = detail.is_join
        // An existing sign-up disables the join button. The RxBus handler in initEvent applies the
        // same state when a matching event arrives.
        tv_team_join.isEnabled = hasJoined != 1
        tv_team_join.text = if (hasJoined == 1) "已报名" else "立刻报名"

        iv_team_like.isSelected = detail.is_praise == 1

        // The entered-users strip and the join count are visible only to the publisher.
        ll_team_entered.setVisible(isMyself == 1)
        ll_join_count.setVisible(isMyself == 1)
    }

    private fun showEnteredUsers(entities: ArrayList<TeamEnteredEntity>) {
        // The strip's adapter and horizontal layout are built once. Later calls pass the same
        // enteredUsers list and only notify.
        if (enteredAdapter == null) {
            enteredAdapter = TeamEnteredAdapter(context, entities, R.layout.recycler_item_team_entered)
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_entered_user.layoutManager = linearLayoutManager
            rv_entered_user.addItemDecoration(SpacingDecoration())
            rv_entered_user.adapter = enteredAdapter
            enteredAdapter?.setOnItemClickListener(object : RecyclerAdapter.OnItemClickListener {
                /**
                 * 点击事件
                 *
                 * @param v  View
                 * @param i 位置
                 */
                override fun onItemClick(v: View?, i: Int) {
                    // getOrNull keeps an out-of-range position from throwing. The request is then
                    // built with a null user_id.
                    val entity = enteredUsers.getOrNull(i)
                    Router.getInstance().buildBundleRequest("liudao://user/home")
                            .withString("user_id", entity?.user_id)
                            .setCallback(FragmentRouter(this@TeamDetailFragment))
                            .navigate()
                }
            })
        } else {
            enteredAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Its only effect is to stop and forget the countdown. It is called on rebind, on expiry and
     * in onDestroyView.
     */
    private fun showLoadMoreFooter() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    override fun onPageLoaded() {
    }

    override fun initEvent() {
        super.initEvent()
        // The subscription is registered under this fragment so that unSubscribe(this) in
        // onDestroyView removes it. Only events whose url equals this teamId mark the team as
        // joined.
        RxBus.getDefault().addSubscription(this, RxBus.getDefault().toObservable(ImageUrlHolder::class.java).subscribeWith(object : RxBusObserver<ImageUrlHolder>() {
            override fun onEvent(event: ImageUrlHolder) {
                if (teamId == event.url) {
                    teamDetail?.is_join = 1
                    tv_team_join.isEnabled = false
                    tv_team_join.text = "已报名"
                }
            }
        }) as Disposable)
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        if (ScreenUtils.isTallScreen(context)) {
            view_loading_bg.setBackgroundResource(R.drawable.bg_team_detail_loading2)
        }
        // Param above is what fills teamId from the arguments. inject runs before teamId is copied
        // into the view model, so the view model receives the argument value.
        Router.getInstance().inject(this)
        viewModel.teamId = teamId
        title_bar.setRightImage3ClickListener(View.OnClickListener {
            val actionSheetDialog = ActionSheetDialog(context).initViews()
                    .setTeamEntity(teamDetail)
                    .setListener(object : ActionSheetDialog.MenuItemListener {
                        override fun onItemSelected(imgRes: Int) {
                            // The menu reports back the drawable id of the chosen item. Close
                            // leads to quitTeam and delete leads to unlikeTeam, each after a
                            // confirmation dialog and with a loading indicator.
                            when (imgRes) {
                                R.drawable.btn_menu_close -> {
                                    AlertDialog(context).create()
                                            .setTitle("提示")
                                            .setMessage("是否关闭该组队活动?")
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                mActivity.showLoading()
                                                viewModel.quitTeam(teamId)
                                            }).show()
                                }
                                R.drawable.btn_menu_delete -> {
                                    AlertDialog(context).create()
                                            .setTitle("提示")
                                            .setMessage("是否删除该组队活动?")
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                mActivity.showLoading()
                                                viewModel.unlikeTeam(teamId)
                                            }).show()
                                }
                                R.drawable.btn_menu_complain -> {
                                    // 进入用户举报业务
                                    Router.getInstance().buildBundleRequest("liudao://complaint")
                                            .withInt("business_type", 5)
                                            .withString("business_id", teamId)
                                            .withString("user_id", teamDetail?.user_id)
                                            .withInt("user_sex", teamDetail?.sex ?: 0)
                                            .setCallback(FragmentRouter(this@TeamDetailFragment))
                                            .navigate()
                                }
                            }
                        }
                    })

            // Owners get the delete and close items. Everyone else, including the case where the
            // detail has not loaded, gets only the anonymous report item.
            if (teamDetail != null && teamDetail!!.is_self == 1) {
                actionSheetDialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_delete, "删除组队"))
                actionSheetDialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_close, "关闭组队"))
            } else {
                actionSheetDialog.addMenuItem(ActionSheetDialog.MenuItem(R.drawable.btn_menu_complain, "匿名举报"))
            }

            actionSheetDialog.setCanceledOnTouchOutside(true)
                    .show()
        })
        iv_user_avatar.setOnClickListener(this)
        tv_team_join.setOnClickListener(this)
        iv_team_like.setOnClickListener(this)
    }

    /**
     * The timer and the bus subscription both update views, so they are released together with the
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        showLoadMoreFooter()
        RxBus.getDefault().unSubscribe(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_team_like -> {
                // A repeat like only shows a toast. Otherwise likeTeam is sent and the local flag
                // and icon are set at once, without waiting for a result.
                if (teamDetail != null && teamDetail!!.is_praise == 1) {// 已经点赞过了
                    UiUtils.showToast(context, "您已经点赞过了")
                } else {
                    viewModel.likeTeam(teamId)
                    teamDetail?.is_praise = 1
                    iv_team_like.isSelected = true
                }
            }
            R.id.iv_user_avatar -> {
                // HomeVisitGuard is attached as an interceptor and receives the publisher's id and
                // sex, which may be null before the detail loads.
                val rb = Router.getInstance().buildBundleRequest("liudao://user/home")
                        .withString("user_id", teamDetail?.user_id)
                        .addInterceptor(HomeVisitGuard(context, teamDetail?.user_id, teamDetail?.sex))
                rb.setCallback(FragmentRouter(this))
                        .navigate()
            }
            // The join request carries TeamSignUpGuard as an interceptor, along with the current
            // teamDetail, which may be null.
            R.id.tv_team_join -> {
                // 进入组队申请页
                Router.getInstance().buildBundleRequest("liudao://team/join")
                        .withString("team_id", teamId)
                        .withString("team_publisher", teamDetail?.nickname)
                        .addInterceptor(TeamSignUpGuard(context, teamDetail))
                        .setCallback(FragmentRouter(this@TeamDetailFragment))
                        .navigate()
            }
        }
    }


    /**
     * Adds this fragment to the map passed in, keyed by its route path, as a FRAGMENT route. A
     * later entry with the same path would replace it.
     */
    class Route : RouteRegistry {
        override fun registerRoute(metaSet: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, TeamDetailFragment::class.java, "liudao://team/detail")
            metaSet.put(routeMeta.getPath(), routeMeta)
        }
    }

    /**
     * Casts the target directly, so it must be a TeamDetailFragment. A missing bundle or key
     * leaves teamId null.
     */
    class Param : ParamBinder {
        override fun bindParam(target: Any?) {
            val fragment = target as TeamDetailFragment
            fragment.teamId = fragment.arguments?.getString("team_id")
        }
    }

    /**
     * Adds left spacing only. The first item gets the adapted width of 30 and every later item
     * gets 24.
     */
    internal class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = if (parent.getChildLayoutPosition(view) == 0)
                ScreenAdapter.adaptWidth(30) else ScreenAdapter.adaptWidth(24)
        }
    }
}
