package com.garlavo.liudao.ui.sand.home

import android.graphics.Rect
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.UserLabelAdapter2
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.page.PageName
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.model.entity.UserLabelEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.router.FragmentStarter
import com.garlavo.liudao.widget.CustomActionDialog
import com.renvafen.adapter.recycler.wrapper.FooterWrapper
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import com.renvafen.widget.ActionSheet
import com.netease.nimlib.sdk.NIMSDK
import kotlinx.android.synthetic.main.fragment_home_user.*

@PageName("个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {

    // The user whose home page is shown. It is sent as-is, even when null, to the follow, block,
    // report and route calls.
    @JvmField
    var homeUserId: String? = null

    @JvmField
    var routeFlag: Boolean = false

    // hasLoaded chooses between the dark and light variants of the unfollowed title icon.
    private var hasLoaded: Boolean = false
    private var labelAdapter: UserLabelAdapter2? = null
    private var albumAdapter4: AlbumAdapter2? = null
    private var albumFooterAdapter: FooterWrapper? = null

    // The album buttons jump to the bottom only while this is 0.
    private var browseReason = 0

    private val labelList = ArrayList<UserLabelEntity>()

    companion object

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_album_360_show, R.id.iv_album_360 -> {
                if (browseReason == 0) {
                    sv_user_home.scrollTo(0, 10)
                    // Scrolling to y=10 first and posting fullScroll for the next frame lets the
                    // full scroll run once the view has laid out after the first move. This jump
                    // happens only while browseReason is 0; the stats event is still sent when it
                    // is not.
                    sv_user_home.post { sv_user_home.fullScroll(View.FOCUS_DOWN) }
                }
                if (v.id == R.id.iv_album_360_show) {
                    StatsTracker.getInstance().newEvent("click_elevator_btn")
                            .put("user_id", LocalDataCache.userId)
                            .put("homeuser_id", homeUserId)
                            .send()
                }
            }
            R.id.iv_right_image2 -> {
                val model = viewModel.userHome.value
                val user: UserHomeEntity.User? = model?.user
                val relation = (user?.is_focus == 1)
                // The request is sent with the opposite of the current relation: 2 when the user
                // is already followed and 1 when not. The local is_focus is then flipped without
                // waiting for a reply.
                viewModel.sandModel.updateFocus(homeUserId, if (relation) 2 else 1)
                user?.is_focus = if (relation) 0 else 1
                // The icon reflects the new is_focus set on the line above, so it shows the state
                // after the toggle; when not followed, the dark or light variant is chosen by
                // hasLoaded.
                iv_right_image2.setImageResource(if (user?.is_focus == 1) R.drawable.list_user_like_selected else if (hasLoaded) R.drawable.ic_title_bar_like_dark else R.drawable.ic_title_bar_like_light)
                StatsTracker.getInstance().newEvent(if (relation) "home_cancel_attention" else "home_attention")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.iv_right_image3 -> {
                // The block state is read when the sheet opens, and both the label and the action
                // code (2 to unblock, 1 to block) come from that same value, even if the state
                // changes while the sheet is showing.
                val isBlack = NIMSDK.getFriendService().isInBlackList(homeUserId)
                ActionSheet(context).builder()
                        .addButton(if (isBlack) "解除拉黑" else "拉黑", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onItemClick(position: Int) {
                                mActivity.showLoading()
                                viewModel.sendAction(if (isBlack) 2 else 1, homeUserId)
                                StatsTracker.getInstance().newEvent(if (isBlack) "home_cancel_blacklist" else "home_blacklist")
                                        .put("user_id", LocalDataCache.userId)
                                        .put("homeuser_id", homeUserId)
                                        .send()
                            }
                        })
                        .addButton("匿名举报", "#333333", object : ActionSheet.ActionSheetListener {
                            override fun onItemClick(position: Int) {
                                val userInfo = viewModel.userHome.value?.user
                                Router.getInstance().buildBundleRequest("liudao://complaint")
                                        .withInt("business_type", 1)
                                        .withString("business_id", homeUserId)
                                        .withString("user_id", homeUserId)
                                        .withInt("user_sex", userInfo?.sex ?: 0)
                                        .setCallback(FragmentRouter(this@UserHomeFragment))
                                        .navigate()
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            R.id.iv_view_arrow -> {
                if (iv_view_arrow.isSelected) {
                    // fling(0) stops any fling still in progress, so smoothScrollTo back to the
                    // top is not overridden by it.
                    sv_user_home.fling(0)
                    sv_user_home.smoothScrollTo(0, 0)
                } else {
                    // Here the jump to y=10 and fullScroll run in the same frame, unlike the
                    // posted version used for the album buttons.
                    sv_user_home.scrollTo(0, 10)
                    sv_user_home.fullScroll(View.FOCUS_DOWN)
                }
            }
            // Back closes the page only when showAroundAlbumTip() returns false, so the tip can
            // take over the first press.
            R.id.iv_title_back -> if (!showAroundAlbumTip()) goBack()
            R.id.btn_apply_view -> {
                val sex = viewModel.userHome.value?.user?.sex
                val gender = genderPronoun(sex)
                CustomActionDialog(context).builder()
                        .setMessage("${gender}未公开主页展示，向${gender}申请查看")
                        .setPositiveButton("申请查看", View.OnClickListener {
                            mActivity.showLoading()
                            viewModel.requestAccess(homeUserId, "homepage")
                            // Action state 6 marks a homepage access request; the avatar request
                            // below uses 7.
                            viewModel.setActionState(6)
                            StatsTracker.getInstance().newEvent("browse_home_apply")
                                    .put("user_id", LocalDataCache.userId)
                                    .put("homeuser_id", homeUserId)
                                    .send()
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
            R.id.ll_user_break -> {
                val temp = viewModel.userHome.value
                val icebreak = temp?.icebreak
                // Only the first ice-break task is opened. The click event is sent even when the
                // list is null or empty.
                if (icebreak != null && icebreak.isNotEmpty()) {
                    Router.getInstance().buildBundleRequest("liudao://break/detail").withString("break_id", icebreak[0].task_id).setCallback(FragmentRouter(this)).navigate()
                }
                StatsTracker.getInstance().newEvent("click_ongoingice")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.ll_user_team -> {
                val temp = viewModel.userHome.value
                val team = temp?.team
                // As above, only the first team is opened, and the event is sent whether or not
                // one exists.
                if (team != null && team.isNotEmpty()) {
                    Router.getInstance().buildBundleRequest("liudao://team/detail").withString("team_id", team[0].team_id).setCallback(FragmentRouter(this)).navigate()
                }
                StatsTracker.getInstance().newEvent("click_ongoingteam")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.ll_user_dynamic -> {
                Router.getInstance().buildBundleRequest("liudao://mine/dynamic").withString("user_id", homeUserId).withInt("user_sex", viewModel.userHome.value?.user?.sex
                        ?: 0).setCallback(FragmentRouter(this)).navigate()
                StatsTracker.getInstance().newEvent("click_bubblelist")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
            }
            R.id.iv_view_wechat -> {
                StatsTracker.getInstance().newEvent("click_wechat_btn")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", homeUserId)
                        .send()
                viewModel.handleWechatPrompt()
            }
            R.id.iv_user_avatar, R.id.iv_user_avatar2 -> {
                val user = viewModel.userHome.value?.user
                // Nothing happens at all when canViewHomepage refuses, not even a stats event.
                if (viewModel.canViewHomepage(homeUserId, user?.sex)) {
                    // Any value of show_headimg other than 1, including a missing access object,
                    // counts as hidden. The apply dialog is shown in that case and the method
                    // returns before the viewer opens.
                    if (viewModel.userHome.value?.access?.show_headimg != 1) {
                        val gender = genderPronoun(user?.sex)
                        CustomActionDialog(context).builder()
                                .setMessage("${gender}隐藏了头像，向${gender}申请查看")
                                .setPositiveButton("申请查看", View.OnClickListener {
                                    mActivity.showLoading()
                                    viewModel.requestAccess(homeUserId, "head")
                                    viewModel.setActionState(7)
                                    StatsTracker.getInstance().newEvent("view_headimg_apply")
                                            .put("user_id", LocalDataCache.userId)
                                            .put("homeuser_id", homeUserId)
                                            .send()
                                })
                                .setCanceledOnTouchOutside(true)
                                .show()
                        StatsTracker.getInstance().newEvent("view_headimg_hidden")
                                .put("user_id", LocalDataCache.userId)
                                .put("homeuser_id", homeUserId)
                                .send()
                        return
                    }
                    // The avatar's on-screen bounds go to the album viewer in the entry's rect,
                    // and the thumbnail size is fixed at 640x640.
                    val rect = Rect()
                    v.getGlobalVisibleRect(rect)
                    val list = ArrayList<AlbumListEntity>(1)
                    list.add(AlbumListEntity(type = 1, headimg_big = user?.headimg_big, local_url = user?.headimg, thumb_width = 640, thumb_height = 640, rect = rect))
                    Router.getInstance().buildBundleRequest("liudao://album/view")
                            .withParcelableArrayList("album_list", list)
                            .setCallback(FragmentStarter(fragmentDelegate))
                            .navigate()
                    StatsTracker.getInstance().newEvent("view_headimg")
                            .put("user_id", LocalDataCache.userId)
                            .put("homeuser_id", homeUserId)
                            .send()
                }
            }
            R.id.iv_impression_edit -> {
                val value = viewModel.userHome.value
                val access = value?.access
                val userBaseEntity = value?.user
                // A missing access object also blocks editing, because only have_chat == 1 lets
                // the user add an impression.
                if (access?.have_chat != 1) {
                    UiUtils.showToast(context, "只有联系过${genderPronoun(userBaseEntity?.sex)}才能添加印象")
                    return
                }
                Router.getInstance().buildBundleRequest("liudao://impress/edit")
                        .withString("user_id", homeUserId)
                        .withString("user_name", userBaseEntity?.nickname)
                        .withInt("user_sex", userBaseEntity?.sex ?: 0)
                        .withString("head_image", userBaseEntity?.headimg)
                        .setCallback(FragmentRouter(this))
                        .navigate()
            }
            R.id.iv_bottom_left -> {
                StatsTracker.getInstance().newEvent("click_main_btn")
                        .put("user_id", LocalDataCache.userId)
                        .put("homeuser_id", LocalDataCache.userId)
                        .send()
                viewModel.handleButtonClick()
            }
            R.id.btn_limit_action -> {
                val createBtn = btn_limit_action
                // The tag holds the action chosen for this button. A tag that is missing or not an
                // Int matches no branch, so the click does nothing.
                when (createBtn.tag as? Int) {
                    1 -> viewModel.accessModel.requestUnlock()
                    2 -> viewModel.accessModel.requestAccess()
                    3 -> {
                        // A null link is passed to the web route unchanged.
                        val url = viewModel.appConfig?.invite_button?.link
                        Router.getInstance().buildBundleRequest("liudao://web")
                                .withString("url", url)
                                .setCallback(FragmentRouter(this@UserHomeFragment))
                                .navigate()
                        StatsTracker.getInstance().newEvent("click_female_invite")
                                .put("user_id", LocalDataCache.userId)
                                .put("pagename", "个人主页-次数耗尽")
                                .send()
                        StatsTracker.getInstance().newEvent("enter_female_invite")
                                .put("user_id", LocalDataCache.userId)
                                .put("pagename", "个人主页-次数耗尽")
                                .send()
                    }
                    4 -> goBack()
                }
            }
            R.id.btn_album_unlock -> showAlbumUnlockDialog(1)
        }
    }
}
