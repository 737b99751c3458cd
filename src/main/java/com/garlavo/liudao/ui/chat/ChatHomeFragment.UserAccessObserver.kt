package com.garlavo.liudao.ui.chat

import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.RxUtils
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.UserAccessEntity
import com.garlavo.liudao.widget.ShadowLayout
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.AppTitleBar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.netease.nimui.messageutil.UserInfoCache
import com.netease.nimui.userinfo.UserInfoBinder
import com.netease.nimui.widget.NimChatInputMenu

/**
 * Applies each user-access result to the chat screen: title, unlock state, forbid notices and the
 * team-invite banner.
 */
class UserAccessObserver<T>(val fragment: ChatHomeFragment) : Observer<T> {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onChanged(value: T?) {
        if (!PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 3863, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
            val entity = value as UserAccessEntity?
            if (entity != null) {
                val context = ChatHomeFragment.contextOf(fragment)
                val sessionId = fragment.sessionId
                val avatarView = fragment.findCachedViewById(ViewIds.ViewId.iv_team_avatar) as ImageView?
                val titleBar = fragment.findCachedViewById(ViewIds.ViewId.title_bar) as AppTitleBar
                val titleView = titleBar.title
                UserInfoBinder(context, sessionId, avatarView, titleView).setAvatarStyle(2).setDefaultAvatar(R.drawable.ic_user_avatar_default)
                        .setNameSetter(VipTagSetter(entity, this)).bind()

                (fragment.findCachedViewById(ViewIds.ViewId.title_bar) as AppTitleBar).setRightImage2Visibility(!entity.wechat.isNullOrEmpty())
                (fragment.findCachedViewById(ViewIds.ViewId.title_bar) as AppTitleBar)
                        .setRightImage2Resource(if (entity.show_wechat == 1) R.drawable.ic_title_bar_wechat_light else R.drawable.ic_title_bar_wechat_dark)

                // Button types 3 and 4 show the server-supplied unlock image and clear the cached
                // unlocked flag.
                if (entity.button_type in 3..4) {
                    (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockImage(entity.im_button_img)
                    UserInfoCache.removeBoolean(fragment.sessionId)
                } else {
                    val imStatus = entity.im_status
                    // im_status 1 means the chat is already unlocked. It is recorded in
                    // UserInfoCache for this session.
                    if (imStatus != null && imStatus == 1) {
                        (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockStatus(-1)
                        UserInfoCache.putBoolean(fragment.sessionId, true)
                    } else {
                        val isVip = LocalDataCache.userInfoTable.is_vip
                        val privilegeUse: PrivilegeUseEntity? = ChatHomeFragment.viewModelOf(fragment).getPrivilegeUse()
                        val album: PrivilegeUseEntity.Amount? = privilegeUse?.album
                        // remaining album unlock quota
                        val remaining = (album?.total ?: 0) - (album?.cost ?: 0)
                        val grade = entity.grade
                        // Because of the trailing "remaining > 0", any VIP with at least one unit
                        // left qualifies, so the grade check adds nothing.
                        if (isVip == 1 && (grade == 1 && remaining > 1 || remaining > 0)) {
                            (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockStatus(1)
                        } else {
                            (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatUnlockStatus(0)
                        }
                        UserInfoCache.removeBoolean(fragment.sessionId)
                    }
                }

                // The tip, forbid notice and team menu item below are applied only when the view
                // model reports isOpen.
                if (ChatHomeFragment.viewModelOf(fragment).isOpen()) {
                    if (LocalDataCache.userInfoTable.album_auth != 1) {
                        val haveImUnlock = entity.have_im_unlock
                        // The unlock tip is shown only when an IM unlock exists, show_im_pay is
                        // not 1, and the other user has not messaged us.
                        if (haveImUnlock != null && haveImUnlock == 1 && entity.show_im_pay != 1) {
                            val haveMessageMe = entity.have_message_me
                            if (haveMessageMe == null || haveMessageMe != 1) {
                                ChatHomeFragment.showImUnlockTip(fragment)
                            }
                        }
                    }

                    if (entity.im_forbid_status == 1) {
                        ChatHomeFragment.showImForbidden(fragment)
                    }

                    // Forbid statuses 0 and 1 both enable the one-to-one team entry.
                    if (entity.teamp2p_forbid_status in 0..1) {
                        (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu).setChatTeamUnlock(true)
                        (fragment.findCachedViewById(ViewIds.ViewId.input_menu) as NimChatInputMenu)
                                .setMoreMenuItem("一对一组队", R.drawable.nim_chat_team_p2p, 7)
                    }
                }

                val bannerStatus = entity.teamp2p_banner_status
                // A null banner status counts as shown; only 0 hides the banner.
                if (bannerStatus == null || bannerStatus != 0) {
                    RxUtils.setVisible(fragment.findCachedViewById(ViewIds.ViewId.ll_team_invite) as ShadowLayout, true)
                    (fragment.findCachedViewById(ViewIds.ViewId.tv_team_invite) as TextView).text = entity.teamp2p_banner_text
                    if (ChatHomeFragment.viewModelOf(fragment).isOpen()) {
                        // slide the invite banner in from the right edge of the screen
                        val screenWidth = ScreenUtils.getScreenWidth(ChatHomeFragment.contextOf(fragment)).toFloat()
                        val maxPadding = ScreenAdapter.adaptHeight(110)
                        // The banner starts one screen width to the right and decelerates into
                        // place over 600 ms.
                        val animator = ObjectAnimator.ofFloat(fragment.findCachedViewById(ViewIds.ViewId.ll_team_invite) as ShadowLayout?, "translationX", screenWidth, 0.0f)
                        animator.duration = 600L
                        animator.interpolator = DecelerateInterpolator()
                        animator.addUpdateListener(InviteSlideListener(screenWidth, maxPadding, this))
                        animator.start()
                    }
                } else {
                    RxUtils.setVisible(fragment.findCachedViewById(ViewIds.ViewId.ll_team_invite) as ShadowLayout, false)
                    val teamInfo = fragment.findCachedViewById(ViewIds.ViewId.ll_team_info) as LinearLayout
                    // The padding is reset only when the team info row is GONE, so padding kept
                    // for that row is left alone.
                    if (teamInfo.visibility == 8) {
                        (fragment.findCachedViewById(ViewIds.ViewId.pr_layout) as PullRefreshLayout).setPadding(0, 0, 0, 0)
                    }
                }

                // Runs on every non-null result, whichever branch above was taken.
                ChatHomeFragment.updateTeamInvite(fragment)
                ChatHomeFragment.refreshChatState(fragment)
            }
        }
    }
}
