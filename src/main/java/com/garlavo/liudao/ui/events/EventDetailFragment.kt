/*
 * Shows one team event: its header fields, a live countdown to the deadline, a horizontal strip of
 * users already entered and a paged list of join requests. loadData and onRefresh ask the
 * presenter for the detail of eventId at the current page. The detailLiveData observer fills the
 * header through updateEventView, refills joinedUsers and passes the joiners to the base class's
 * handleListData. Owner actions (delete, close, select a member) show a loading state and call the
 * presenter; the joinLiveData or errorData observer then hides it. teamEvent holds the latest
 * detail and is read by the menu, the click handlers and the empty view.
 */
package com.garlavo.liudao.ui.events

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.EventJoinAdapter
import com.garlavo.liudao.adapter.JoinedUserAdapter
import com.garlavo.liudao.base.BaseListFragment
import com.garlavo.liudao.base.BasePresenter
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.RxSchedulers
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.EventDetailEntity
import com.garlavo.liudao.model.EventJoinEntity
import com.garlavo.liudao.model.EventJoinedUser
import com.garlavo.liudao.model.MenuListEntity
import com.garlavo.liudao.model.TeamEventEntity
import com.garlavo.liudao.ui.album.AlbumViewFragment
import com.garlavo.liudao.ui.chat.ChatHomeFragment
import com.garlavo.liudao.ui.dynamic.ComplaintFragment
import com.garlavo.liudao.ui.dynamic.UserHomeFragment
import com.garlavo.liudao.widget.MenuPopup
import com.garlavo.liudao.widget.MessageDialog
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.utils.DimenUtils
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.ConfirmDialog

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_event_detail.*

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * A list screen whose rows are EventJoinEntity items and whose presenter is EventP2PPresenter; it
 * is also the click listener for the avatar, the join button and the like icon.
 */
class EventDetailFragment : BaseListFragment<EventJoinEntity, EventP2PPresenter>(),
        View.OnClickListener {

    /**
     * Read from the "event_id" argument in viewCreate and passed to every presenter call and to
     * the complaint and join screens.
     */
    private var eventId: String? = null
    /**
     * Null until a detail with a non-null team_id arrives, so every reader uses safe calls and
     * treats a missing is_self as 0, meaning not the owner.
     */
    private var teamEvent: TeamEventEntity? = null
    /**
     * Holds at most one running interval, because updateEventView calls cancelCountdown before it
     * starts another.
     */
    private var countdownSubscription: Disposable? = null
    private var joinedUserAdapter: JoinedUserAdapter? = null
    /**
     * The row last offered in the select dialog; the joinLiveData observer reads it when the
     * result is 3.
     */
    private var joinEntity: EventJoinEntity? = null
    /**
     * setupJoinedUsers hands this list to the adapter, and since it is a val it is only changed in
     * place with clear, addAll and add.
     */
    private val joinedUsers = arrayListOf<EventJoinedUser>()

    companion object {

        // The bundle must be non-null, because viewCreate reads it with arguments!!.
        fun newInstance(args: Bundle): EventDetailFragment {
            val fragment = EventDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_event_detail

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })

        // Small screens get a different loading placeholder background.
        if (ScreenUtils.isSmallScreen(context)) {
            view_loading_bg.setBackgroundResource(R.drawable.bg_event_detail_loading2)
        }
        eventId = arguments!!.getString("event_id")
        title_bar.setRightImage3ClickListener(View.OnClickListener {
            // The popup is rebuilt on every tap, so its items reflect the latest teamEvent.
            val popup = MenuPopup(context).create().setEvent(teamEvent).setListener(
                    object : MenuPopup.Listener {

                        override fun onMenuItemClick(menuId: Int) {
                            when (menuId) {
                                R.drawable.btn_menu_delete -> {
                                    ConfirmDialog(context).create()
                                            .setTitle("提示")
                                            .setMessage("是否删除该组队活动?")
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                // The loading shown here is hidden again by the
                                                // joinLiveData or errorData observer.
                                                baseActivity.showLoading()
                                                presenter?.deleteTeam(eventId)
                                            }).show()
                                }
                                R.drawable.btn_menu_close -> {
                                    ConfirmDialog(context).create()
                                            .setTitle("提示")
                                            .setMessage("是否关闭该组队活动?")
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                                baseActivity.showLoading()
                                                presenter?.closeTeam(eventId)
                                            }).show()
                                }
                                R.drawable.btn_menu_complain -> {
                                    val complainBundle = Bundle()
                                    // Reporting the event passes business type 5; reporting a
                                    // single join row below passes 6 with the same event id.
                                    complainBundle.putInt("business_type", 5)
                                    complainBundle.putString("business_id", eventId)
                                    complainBundle.putString("user_id", teamEvent?.user_id)
                                    start(ComplaintFragment.newInstance(complainBundle))
                                }
                            }
                        }
                    })

            // The owner gets delete and close; anyone else gets only the report item, and so does
            // everyone before the detail has loaded.
            if ((teamEvent?.is_self ?: 0) == 1) {
                popup.addItem(MenuListEntity(R.drawable.btn_menu_delete, "删除组队"))
                popup.addItem(MenuListEntity(R.drawable.btn_menu_close, "关闭组队"))
            } else {
                popup.addItem(MenuListEntity(R.drawable.btn_menu_complain, "匿名举报"))
            }
            popup.setCancelable(false).show()
        })

        iv_user_avatar.setOnClickListener(this)
        tv_event_join.setOnClickListener(this)
        iv_event_like.setOnClickListener(this)
    }

    /**
     * Returns the instance built by newPresenter.
     */
    override fun createPresenter(): BasePresenter = newPresenter()

    open fun newPresenter(): EventP2PPresenter {
        return EventP2PPresenter(context)
    }

    /**
     * On the first call this builds the row adapter, wraps it in an empty-state adapter and then
     * in wrapAdapter, and wires the row listener. Later calls only notify the existing wrapper.
     */
    override fun renderList(list: ArrayList<EventJoinEntity>) {
        if (adapter == null) {
            adapter = EventJoinAdapter(context, list, R.layout.recycler_item_event_join)
            setupRecycler(rv_event_join, 1)
            val emptyAdapter = object : EmptyStateAdapter(context, adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>) {

                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = if (teamEvent?.is_self == 1) "暂无报名" else "组队报名信息仅发起者可见"
                }
            }
            // The empty layout is picked once, from teamEvent at first render, and is not picked
            // again. The empty title text, by contrast, reads is_self on every bind.
            emptyAdapter.setEmptyLayout((if ((teamEvent?.is_self ?: 0) == 1) R.layout.layout_discover_empty else R.layout.layout_event_submit_lock))
            listAdapter = wrapAdapter(emptyAdapter)
            rv_event_join.adapter = listAdapter
            (adapter as EventJoinAdapter?)?.setListener(object : EventJoinAdapter.Listener {

                override fun onItemClick(item: EventJoinEntity) {
                    val bundle = Bundle()
                    bundle.putString("user_id", item.user_id)
                    start(UserHomeFragment.newInstance(bundle))
                }

                override fun onReportClick(item: EventJoinEntity) {
                    ActionSheet(context).create().addItem("匿名举报", "#333333", object : ActionSheet.OnSheetItemClickListener {

                        override fun onClick(which: Int) {
                            val complainBundle = Bundle()
                            complainBundle.putInt("business_type", 6)
                            complainBundle.putString("business_id", eventId)
                            complainBundle.putString("user_id", item.user_id)
                            start(ComplaintFragment.newInstance(complainBundle))
                        }
                    }).setCancelable(false).show()
                }

                override fun onAlbumClick(albums: ArrayList<AlbumListEntity>?, index: Int) {
                    setFragmentAnimator(DefaultNoAnimator())
                    val bundle = Bundle()
                    bundle.putInt("album_position", index)
                    bundle.putParcelableArrayList("album_list", albums)
                    start(AlbumViewFragment.newInstance(bundle))
                }

                override fun onChatClick(item: EventJoinEntity) {
                    val chatBundle = Bundle()
                    chatBundle.putString("session_id", item.user_id)
                    start(ChatHomeFragment.newInstance(chatBundle))
                }

                override fun onSelectClick(item: EventJoinEntity) {
                    val nickname = item.nickname
                    // The prefix "是否选择" is four characters, so for the nickname "Ann" the span
                    // covers positions 4 to 7.
                    val content = "是否选择" + nickname + "入围组队？选择后将无法更改"
                    val s = SpannableStringBuilder(content)
                    val exStyle = CharacterStyle.wrap(ForegroundColorSpan(Color.rgb(0x3a, 0x5a, 0x8a)))
                    // highlight the nickname that follows the 4-character prefix
                    s.setSpan(exStyle, 4, 4 + (nickname?.length ?: 0), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    MessageDialog(context).create()
                            .setMessage(s)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                baseActivity.showLoading()
                                presenter?.selectMember(item.join_id)
                            })
                            .setCancelable(false).show()
                    // Recorded so that a later joinLiveData result of 3 can update this row and
                    // the entered strip.
                    joinEntity = item
                }

            })
        } else {
            listAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Uses page as it stands after super.loadData has run.
     */
    override fun loadData() {
        super.loadData()
        presenter?.loadDetail(eventId, page)
    }

    /**
     * Like loadData, this requests page as it stands after super.onRefresh has run.
     */
    override fun onRefresh() {
        super.onRefresh()
        presenter?.loadDetail(eventId, page)
    }

    /**
     * The first load waits until the enter animation ends.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        loadData()
    }

    /**
     * Stops the countdown so its ticks no longer write to views or reload after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelCountdown()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observe(presenter?.detailLiveData(), DataCallback<EventDetailEntity> { entity ->
            entity.detail?.let { detail ->
                if (detail.team_id == null) {
                    return@let
                }
                view_loading_bg.setVisible(false)
                updateEventView(detail)
                teamEvent = detail
            }
            // An empty entered list leaves the previous strip as it was instead of clearing it.
            entity.entered?.let { entered ->
                if (entered.isEmpty()) {
                    return@let
                }
                joinedUsers.clear()
                joinedUsers.addAll(entered)
            }
            // This runs on every detail update: the first time it creates the strip's adapter, and
            // after that it only notifies it.
            setupJoinedUsers(joinedUsers)
            val joiners = entity.joiners
            tv_join_count.text = String.format("已报名 (%1\$s)", joiners?.totalCount)
            handleListData(joiners)
        })
        observe(presenter?.joinLiveData(), DataCallback<Int> { msg ->
            baseActivity.hideLoading()
            UiUtils.showToast(context, "操作成功")
            // A result of 3 updates the screen in place: the row in joinEntity gets status 1 and
            // its user is appended to the entered strip. Any other result leaves the screen with
            // pop.
            when (msg) {
                3 -> {
                    joinEntity?.status = 1
                    joinedUsers.add(EventJoinedUser(joinEntity?.user_id, joinEntity?.headImage))
                    joinedUserAdapter?.notifyDataSetChanged()
                    listAdapter?.notifyDataSetChanged()
                }
                else -> {
                    pop()
                }
            }
        })
        observe(presenter?.errorData, DataCallback<String> { msg ->
            baseActivity.hideLoading()
            // listAdapter is still null if no list has been rendered yet.
            onLoadFailed(listAdapter)
            UiUtils.showToast(context, msg)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_user_avatar -> {
                // The publisher's home opens only when the presenter's canViewUser returns true
                // for this user id and sex.
                if (presenter?.canViewUser(teamEvent?.user_id, teamEvent?.sex) == true) {
                    val bundle = Bundle()
                    bundle.putString("user_id", teamEvent?.user_id)
                    start(UserHomeFragment.newInstance(bundle))
                }
            }
            R.id.tv_event_join -> {
                // The join form opens only when canJoin approves the current event, and it
                // receives the event id and the publisher's nickname.
                if (presenter?.canJoin(teamEvent) == true) {
                    val bundle = Bundle()
                    bundle.putString("event_id", eventId)
                    bundle.putString("event_publisher", teamEvent?.nickname)
                    start(EventJoinFragment.newInstance(bundle))
                }
            }
            R.id.iv_event_like -> {
                // A like cannot be undone: once is_praise is 1, a tap only shows a toast.
                // Otherwise the icon and is_praise switch to liked right after the request is
                // sent, without waiting for its result.
                if (teamEvent?.is_praise == 1) {
                    UiUtils.showToast(context, "您已经点赞过了")
                    return
                }
                presenter?.praise(eventId)
                teamEvent?.is_praise = 1
                iv_event_like.isSelected = true
            }
        }
    }

    private fun updateEventView(event: TeamEventEntity) {
        val status = event.status
        val leftTime = event.left_time
        // The timer runs only while time remains and status is 0; any earlier timer is cancelled
        // either way.
        val showCountdown = leftTime > 0 && status == 0
        tv_expire_date.setVisible(showCountdown)
        cancelCountdown()
        if (showCountdown) {
            // The interval fires at once and then every second. Each tick first lowers the
            // entity's own left_time by one, so the first text shows left_time minus 1.
            countdownSubscription = Observable.interval(0, 1L, TimeUnit.SECONDS)
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(object : Consumer<Any> {

                        override fun accept(t: Any) {
                            tick(t as Long)
                        }

                        private fun tick(v: Long) {
                            event.left_time += -1L
                            val second = event.left_time
                            // When the count reaches zero the timer stops and the detail is
                            // reloaded, so the fresh status drives the header.
                            if (second <= 0) {
                                cancelCountdown()
                                loadData()
                            } else {
                                // For second = 90061 you get hour = 25 and minute = 61 / 60 = 1.
                                // Since hour is at least 24, the text becomes "剩余1天1小时1分后截止". For
                                // 7260 it is "剩余2小时1分后截止".
                                val hour = (second / 3600).toInt()
                                val minute = ((second - hour * 3600) / 60).toInt()
                                tv_expire_date.text = String.format("剩余%1\$s%2\$s小时%3\$s分后截止",
                                        if (hour >= 24) (hour / 24).toString() + "天" else "",
                                        if (hour < 24) hour else hour % 24, minute)
                            }
                        }
                    })
        }
        // The label shows when time has run out or the status is 1 or 2. Status 0 with no time
        // left falls into the else branch, "已截止".
        tv_event_status.setVisible(leftTime <= 0 || status == 1 || status == 2)
        tv_event_status.text = when (status) {
            1 -> "组队成功"
            2 -> "已关闭"
            else -> "已截止"
        }

        UiUtils.loadImage(context, iv_event_cover, event.theme_pic,
                R.drawable.list_item_place_photo, 16, true, true, false, false)
        tv_event_person.text = event.member_num
        tv_event_theme.text = event.theme_name
        val isSelf = event.is_self
        iv_vip_tag.setVisible(event.is_vip == 1)
        val sex = event.sex
        val albumStatus = event.album_auth
        // The badge shows only when sex is 2 and album_auth is 1.
        iv_real_auth.setVisible(sex == 2 && albumStatus == 1)
        iv_self_publish.setVisible(isSelf == 1)
        // A publisher with sex 2 limits the event to men; any other value shows the women-only
        // label.
        tv_limit_sex.text = if (sex == 2) "限男性" else "限女性"
        tv_event_date.text = event.date
        tv_event_period.text = event.time_block
        tv_event_city.text = event.city_name
        tv_event_content.setVisible(!event.remark.isNullOrEmpty())
        tv_event_content.text = event.remark
        val distance = event.distance
        val decimalFormat = DecimalFormat(".00")
        // A negative distance shows the hidden-distance text. Below 1000 it shows whole metres,
        // truncated, so 999.9 gives "999m". From 1000 up it shows km with two decimals, so 1234.0
        // gives "1.23km".
        tv_user_distance.text = if (distance < 0) "距离保密" else if (distance < 1000) distance.toInt().toString() + "m" else decimalFormat.format(distance / 1000.0) + "km"
        tv_publish_time.text = event.create_time
        UiUtils.loadAvatar(context, iv_user_avatar, event.headImage, R.drawable.ic_user_avatar_default)
        iv_user_sex.setImageResource(if (sex == 2) R.drawable.list_user_sex_female else R.drawable.list_user_sex_male)
        tv_user_name.text = event.nickname
        val joined = event.is_join
        // The join button stays disabled once the user has joined.
        tv_event_join.isEnabled = joined != 1
        tv_event_join.text = if (joined == 1) "已报名" else "立刻报名"
        iv_event_like.isSelected = (event.is_praise == 1)
        // Only the owner sees the entered strip and the join count.
        ll_event_joined.setVisible(isSelf == 1)
        ll_join_count.setVisible(isSelf == 1)
    }

    private fun setupJoinedUsers(list: ArrayList<EventJoinedUser>) {
        if (joinedUserAdapter == null) {
            joinedUserAdapter = JoinedUserAdapter(context, list, R.layout.recycler_item_event_joined_user)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv_joined_user.layoutManager = layoutManager
            rv_joined_user.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    // The first item gets a 30dp left inset and every later item 24dp.
                    outRect.left = if (parent.getChildLayoutPosition(view) == 0) DimenUtils.dpToPx(30) else DimenUtils.dpToPx(24)
                }
            })
            rv_joined_user.adapter = joinedUserAdapter
            joinedUserAdapter?.setOnItemClickListener { _, position ->
                val item = joinedUsers.getOrNull(position)
                val bundle = Bundle()
                bundle.putString("user_id", item?.user_id)
                start(UserHomeFragment.newInstance(bundle))
            }
        } else {
            joinedUserAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Can be called repeatedly; nulling the field lets the next check see that no timer is
     * running.
     */
    private fun cancelCountdown() {
        if (countdownSubscription != null) {
            countdownSubscription?.dispose()
            countdownSubscription = null
        }
    }
}
