/*
 * Decides which unlock, team-up or contact prompt to show when the local user tries to chat with,
 * or get contact details from, the user being viewed, and exposes the result as LiveData for a
 * screen to render. The host sets userAccess (and isPublishMode as needed), then calls one of the
 * public route methods. Each route branches on teamp2p_status, show_wechat, im_status, button_type
 * and team timing, then hands off to a private builder that posts a CommonActionShow to
 * unlockDialog, a WechatApplyShow to chatPanel or a WechatViewShow to contactInfo. Buttons in
 * those models either navigate through Router or set one of the Boolean event LiveData so the
 * observer runs the follow-up. Free-unlock counts come from the application's privilege data,
 * cached on first use; two GreetModel calls feed greetInfo and errorMessage.
 */
package com.garlavo.liudao.base

import android.arch.lifecycle.MutableLiveData
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.CommonActionShow
import com.garlavo.liudao.model.CustomAlertShow
import com.garlavo.liudao.model.GreetModel
import com.garlavo.liudao.model.WechatApplyShow
import com.garlavo.liudao.model.WechatViewShow
import com.garlavo.liudao.model.entity.GreetInfoEntity
import com.garlavo.liudao.model.entity.PrivilegeUseEntity
import com.garlavo.liudao.model.entity.UserAccessEntity
import com.garlavo.liudao.model.enums.AttributeEnum
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.InviteAccessInterceptor
import com.garlavo.liudao.widget.CenteredImageSpan
import com.renvafen.router.Router
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.BaseDialog
import kotlinx.android.synthetic.main.layout_dialog_unlock_status.view.tv_unlock_status

/**
 * Relies on BaseViewModel for context, getString and messageLiveData; messageLiveData carries
 * one-line text such as useTip, server messages and request failures.
 */
class WechatUnlockViewModel : BaseViewModel() {

    /**
     * Cache behind getPrivilegeUse; it stays null until the application's privilegeInfo has been
     * loaded.
     */
    private var privileges: PrivilegeUseEntity? = null

    /**
     * Access record of the user being viewed; set it before calling any route or dialog method,
     * since every branch reads it. When it is null every equality check against it fails, so each
     * of the four route methods ends at the useTip message.
     */
    var userAccess: UserAccessEntity? = null

    /**
     * When true, chat buttons in the team-status, team and rejected dialogs do not open the chat,
     * and openTeamPublish sends a shorter set of extras.
     */
    var isPublishMode = false

    /**
     * Single-button notices posted only by checkCanExchangeWechat.
     */
    val attributeDialog = MutableLiveData<CustomAlertShow>()

    /**
     * Action dialogs with title, message and one or more buttons; most private builders post here.
     */
    val unlockDialog = MutableLiveData<CommonActionShow>()

    /**
     * Filled only by showWechatContactPanel, when the viewed user's WeChat and QQ may be shown
     * as-is.
     */
    val contactInfo = MutableLiveData<WechatViewShow>()

    /**
     * Contact panel with optional field hints and action buttons, used for the unlock, apply, team
     * and invite states.
     */
    val chatPanel = MutableLiveData<WechatApplyShow>()

    // Event Channels
    val feedbackEvent = MutableLiveData<Boolean>()

    /**
     * Set to true when the local user applies to exchange contacts and already has their own
     * WeChat saved; feedbackEvent fires instead when it is missing.
     */
    val wechatUnlockEvent = MutableLiveData<Boolean>()

    /**
     * Fired by every button priced in coins, including VIP buttons whose remaining free count does
     * not cover this user.
     */
    val inviteFriendEvent = MutableLiveData<Boolean>()

    /**
     * Fired by VIP unlock buttons when the remaining free count covers the unlock.
     */
    val teamPublishEvent = MutableLiveData<Boolean>()

    /**
     * Fired by the greeting button of the partner-invite dialog.
     */
    val inviteEvent = MutableLiveData<Boolean>()

    /**
     * Greeting list delivered by loadGreetInfo.
     */
    val greetInfo = MutableLiveData<GreetInfoEntity>()

    /**
     * Receives the raw success payload of sendTeamInvite.
     */
    val errorMessage = MutableLiveData<Any>()

    /**
     * Fallback text for status values the routes do not handle; resolved once when the ViewModel
     * is created.
     */
    val useTip: String = getString(R.string.app_update_use_tip)

    /**
     * Read once at construction, so later config changes are not seen. When must_vip is 1, non-VIP
     * dialogs drop their coin-unlock option; a null config or display counts as false.
     */
    private var mustVip: Boolean = LiuDaoApplication.instance.appConfig?.display?.must_vip == 1

    /**
     * Lazily copies the privileges from the application singleton. If the application has no
     * privilegeInfo yet, nothing is cached and the next call tries again; once set, later changes
     * are not picked up. Callers treat a null album as total 0 and cost 0, which gives zero free
     * uses left.
     */
    fun getPrivilegeUse(): PrivilegeUseEntity? {
        if (privileges == null) {
            val privilegeInfo = LiuDaoApplication.instance.privilegeInfo
            privileges = privilegeInfo?.privileges
        }
        return privileges
    }

    /**
     * Gate run before a contact exchange; returns true only when no blocking prompt was shown.
     * Checks run in order: a local profile with the danger attribute gets a notice naming the
     * viewed user's pronoun, a server message of type 1 goes to attributeDialog and type 2 to
     * messageLiveData, and a local user with sex 2 whose userAccess rank is not positive gets the
     * partner-invite dialog. A null rank counts as 0 and so also blocks.
     */
    fun checkCanExchangeWechat(): Boolean {
        var canNextStep = false
        val infoTable = LocalDataCache.userInfoTable
        if (AttributeEnum.getEnumType(infoTable.attribute) == AttributeEnum.ATTRIBUTE_DANGER) {
            attributeDialog.value = CustomAlertShow(
                    message = "${genderPronoun(userAccess?.sex)}暂不公开微信号",
                    positiveBtn = "知道了"
            )
        } else if (userAccess?.wechat_teamp2p_msg_type == 1) {
            attributeDialog.value = CustomAlertShow(
                    message = userAccess?.wechat_teamp2p_msg,
                    positiveBtn = "知道了"
            )
        } else if (userAccess?.wechat_teamp2p_msg_type == 2) {
            messageLiveData.value = userAccess?.wechat_teamp2p_msg
        } else {
            if (infoTable.sex == 2) {
                if ((userAccess?.rank ?: 0) <= 0) {
                    // 不是合伙人 显示邀请
                    showInviteFriendDialog()
                    return canNextStep
                }
            }
            canNextStep = true
        }
        return canNextStep
    }

    /**
     * Routes a tap on private chat by teamp2p_status. Status 0 opens the chat directly when
     * is_chat is 1 and otherwise offers an unlock. Statuses 1 and 2 show the team status dialog,
     * and 3 offers an unlock. Statuses 4 and 5 act like 1 and 2 until a day has passed, after
     * which the unlock is offered.
     */
    fun routePrivateChat() {
        val status = userAccess?.teamp2p_status
        if (status == 0) {
            if (userAccess?.is_chat == 1) {
                openChat()
            } else {
                showPrivateChatUnlockDialog()
            }
        } else if (status == 1 || status == 2 || status == 4 || status == 5) {
            if (status == 4 || status == 5) {
                // 拒绝、取消组队超过一天
                val teamTime = userAccess?.teamp2p_time ?: 0L
                // teamp2p_time is compared in seconds. With now at 1,000,000 and teamTime at
                // 900,000, the gap is 100,000, which is over 86,400, so the unlock is offered. A
                // missing time becomes 0, which always counts as more than a day old.
                if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                    showPrivateChatUnlockDialog()
                    return
                }
            }
            showTeamStatusDialog(status)
        } else if (status == 3) {
            showPrivateChatUnlockDialog()
        } else {
            messageLiveData.value = useTip
        }
    }

    /**
     * Same routing as routePrivateChat, except that status 0 never opens the chat directly and is
     * treated like 3.
     */
    fun routeChatUnlock() {
        val status = userAccess?.teamp2p_status
        if (status == 0 || status == 3) {
            showPrivateChatUnlockDialog()
        } else if (status == 1 || status == 2 || status == 4 || status == 5) {
            if (status == 4 || status == 5) {
                // 拒绝、取消组队超过一天
                val teamTime = userAccess?.teamp2p_time ?: 0L
                if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                    showPrivateChatUnlockDialog()
                    return
                }
            }
            showTeamStatusDialog(status)
        } else {
            messageLiveData.value = useTip
        }
    }

    /**
     * Routes a tap on the contact exchange. The first block handles show_wechat 2 before a team
     * has succeeded; the code after it handles every other case. In both, im_status other than 1,
     * or button_type 5, takes a restricted path that offers an unlock (isExchangeBuyPublic false)
     * instead of the contact or exchange panel.
     */
    fun routeWechatExchange() {
        val buttonType = userAccess?.button_type
        if (userAccess?.show_wechat == 2 && userAccess?.team_success_status == 0) {
            // Restricted team path. Status 0, or a refusal or cancel older than a day, offers the
            // unlock-and-team panel; 1 and 2 show the team status dialog; a recent 4 or 5 shows
            // the re-invite panel; 3 and unknown values show useTip.
            if (userAccess?.im_status != 1 || buttonType == 5) {
                val status = userAccess?.teamp2p_status
                if (status == 0) {
                    showWechatTeamDialog(false)
                    return
                }
                if (status == 1 || status == 2) {
                    showTeamStatusDialog(status)
                    return
                }
                if (status == 4 || status == 5) {
                    val teamTime = userAccess?.teamp2p_time ?: 0L
                    if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                        showWechatTeamDialog(false)
                        return
                    }
                    showTeamInviteDialog(status)
                    return
                }
                messageLiveData.value = useTip
                return
            }

            // Chat is open here. Status 0, or a stale 4 or 5, shows the team invitation panel; 1
            // and 2 show the team wait dialog; 3 reveals the contact directly.
            val status = userAccess?.teamp2p_status
            if (status == 0) {
                showWechatTeamDialog()
                return
            }
            if (status == 1 || status == 2) {
                showWechatTeamStatusDialog(status)
                return
            }
            if (status == 3) {
                showWechatContactPanel()
                return
            }
            if (status == 4 || status == 5) {
                val teamTime = userAccess?.teamp2p_time ?: 0L
                if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                    showWechatTeamDialog()
                    return
                }
                showTeamInviteDialog(status)
                return
            }
            messageLiveData.value = useTip
            return
        }

        // Without the team requirement: if chat is restricted, the unlock panel is offered, or
        // team status is shown for a pending or recent team. Otherwise the contact is shown when
        // public, and the apply status chooses between the pending, rejected and fresh-application
        // panels.
        if (userAccess?.im_status != 1 || buttonType == 5) {
            val status = userAccess?.teamp2p_status
            if (status == 0 || status == 3) {
                showWechatUnlockDialog(false)
            } else if (status == 1 || status == 2 || status == 4 || status == 5) {
                if (status == 4 || status == 5) {
                    val teamTime = userAccess?.teamp2p_time ?: 0L
                    if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                        showWechatUnlockDialog(false)
                        return
                    }
                }
                showTeamStatusDialog(status)
            } else {
                messageLiveData.value = useTip
            }
        } else {
            // 可查看微信号
            if (userAccess?.show_wechat == 1) {
                showWechatContactPanel()
            } else {
                val applyStatus = userAccess?.wechat_apply_status
                if (applyStatus == 0) {
                    showWechatApplyPendingPanel()
                } else if (applyStatus == 2) {
                    showWechatApplyRejectedPanel()
                } else {
                    // Any other apply status, including null and 1, offers a new exchange
                    // application.
                    showWechatUnlockDialog()
                }
            }
        }
    }

    /**
     * Routes a tap on the team action. For show_wechat 2 before team success, status 0 shows the
     * invite panel in its plain form, and other statuses mirror routeWechatExchange, except that a
     * stale 4 or 5 shows the invite panel. Without the team requirement, status 0 also shows the
     * invite panel, and other statuses follow the non-team part of routeWechatExchange.
     */
    fun routeTeamChat() {
        val buttonType = userAccess?.button_type
        if (userAccess?.show_wechat == 2 && userAccess?.team_success_status == 0) {
            val status = userAccess?.teamp2p_status
            if (status != 0) {
                // With chat restricted, status 3 matches no branch and falls through to useTip.
                if (userAccess?.im_status != 1 || buttonType == 5) {
                    if (status == 1 || status == 2) {
                        showTeamStatusDialog(status)
                        return
                    }
                    if (status == 4 || status == 5) {
                        val teamTime = userAccess?.teamp2p_time ?: 0L
                        if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                            showInviteFriendPanel()
                            return
                        }
                        showTeamInviteDialog(status)
                        return
                    }
                    messageLiveData.value = useTip
                    return
                }

                if (status == 1 || status == 2) {
                    showWechatTeamStatusDialog(status)
                    return
                }
                if (status == 3) {
                    showWechatContactPanel()
                    return
                }
                if (status == 4 || status == 5) {
                    val teamTime = userAccess?.teamp2p_time ?: 0L
                    if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                        showInviteFriendPanel()
                        return
                    }
                    showTeamInviteDialog(status)
                    return
                }
                messageLiveData.value = useTip
                return
            }
            // Status 0 in the team case: the invite panel without the shown-after-team hints.
            showInviteFriendPanel(false)
            return
        }

        // 无组队功能
        val status = userAccess?.teamp2p_status
        // A non-null status other than 0 follows the same restricted and open-chat rules as the
        // second half of routeWechatExchange.
        if (status != 0) {
            if (userAccess?.im_status != 1 || buttonType == 5) {
                if (status == 1 || status == 2 || status == 4 || status == 5) {
                    if (status == 4 || status == 5) {
                        val teamTime = userAccess?.teamp2p_time ?: 0L
                        if (System.currentTimeMillis() / 1000 - teamTime > 24 * 60 * 60) {
                            showWechatUnlockDialog(false)
                            return
                        }
                    }
                    showTeamStatusDialog(status)
                } else if (status != 3) {
                    messageLiveData.value = useTip
                } else {
                    showWechatUnlockDialog(false)
                }
            } else {
                if (userAccess?.show_wechat == 1) {
                    showWechatContactPanel()
                } else {
                    val applyStatus = userAccess?.wechat_apply_status
                    if (applyStatus == 0) {
                        showWechatApplyPendingPanel()
                    } else if (applyStatus == 2) {
                        showWechatApplyRejectedPanel()
                    } else {
                        showWechatUnlockDialog()
                    }
                }
            }
        } else {
            // With isExchangeBuyPublic false, the invite panel drops its hints and its title says
            // exchange rather than unlock when show_wechat is 0.
            showInviteFriendPanel(false)
        }
    }

    /**
     * Prompt shown before starting a team. Local users with sex 2 and no positive rank get the
     * partner-invite dialog; everyone else gets an unlock dialog whose buttons depend on VIP
     * state.
     */
    fun showTeamHintDialog() {
        val infoTable = LocalDataCache.userInfoTable
        if (infoTable.sex == 2) {
            if ((userAccess?.rank ?: 0) <= 0) {
                // 不是合伙人 显示邀请
                showInviteFriendDialog()
                return
            }
        }

        val isVip = infoTable.is_vip == 1
        val gender = genderPronoun(userAccess?.sex)
        val level = userAccess?.grade
        val expendByMoney = formatDecimal(userAccess?.wechat_money)

        if (isVip) {
            val album = getPrivilegeUse()?.album
            // Free uses left today. With total 3 and cost 1, countPass is 2 and the button reads
            // as a free unlock with 2 left. With 1 left, a level-1 user must pay coins because
            // their unlock uses two, as the level-1 banner says. With 0 left, coins are always
            // used.
            val countPass = (album?.total ?: 0) - (album?.cost ?: 0)
            val canExchangeByMoney = countPass == 1 && level == 1 || countPass == 0

            val spannableStringBuilder: SpannableStringBuilder?
            if (level == 1) {
                // Level-1 banner: the crown icon span covers the two leading placeholder
                // characters, indices 0 to 2.
                spannableStringBuilder = SpannableStringBuilder("标签 " + gender + "是铂金严选用户，解锁消耗2次或" + expendByMoney + "金币")
                spannableStringBuilder.setSpan(CenteredImageSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                spannableStringBuilder = null
            }

            unlockDialog.value = CommonActionShow(
                    bigTitle = spannableStringBuilder,
                    title = "组队提示",
                    message = "解锁私聊后可以发起一对一组队",
                    positiveBtn = "${if (canExchangeByMoney) expendByMoney + "金币解锁" else "免费解锁"}(${if (countPass == 0) "今日免费耗尽" else "今日剩${countPass}次"})",
                    positiveClick = object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            // The chosen event decides whether the observer charges coins or
                            // spends a free use.
                            if (canExchangeByMoney) {
                                postInviteFriend()
                            } else {
                                postTeamPublish()
                            }
                        }
                    }
            )
        } else {
            val spannableStringBuilder: SpannableStringBuilder?
            if (level == 1) {
                spannableStringBuilder = SpannableStringBuilder("标签 " + gender + "是铂金严选用户，解锁消耗" + expendByMoney + "金币")
                spannableStringBuilder.setSpan(CenteredImageSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                spannableStringBuilder = null
            }

            // Non-VIP: the positive button opens the VIP page. The coin button is added only when
            // mustVip is off; with mustVip on, its text is empty and it has no listener.
            unlockDialog.value = CommonActionShow(
                    bigTitle = spannableStringBuilder,
                    title = "组队提示",
                    message = "解锁私聊后可以发起一对一组队",
                    positiveBtn = getString(R.string.become_vip_unlock),
                    positiveClick = object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            openVip()
                        }
                    },
                    negativeBtn = if (mustVip) "" else expendByMoney + "金币解锁",
                    negativeClick = if (mustVip) null else object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            postInviteFriend()
                        }
                    }
            )
        }
    }

    /**
     * Dialog for a team that is pending (1, 2) or ended (4, 5). It builds an icon status row in
     * the inflated layout, picks a title and HTML message from status, role and show_wechat, and
     * adds buttons that send the user to the team detail when the next step is theirs, or
     * otherwise offer the unlock.
     */
    private fun showTeamStatusDialog(status: Int?) {
        val isVip = LocalDataCache.userInfoTable.is_vip == 1
        val gender = genderPronoun(userAccess?.sex)
        val level = userAccess?.grade
        val expendByMoney = formatDecimal(userAccess?.wechat_money)
        // 组队由自己发起
        val isInviter = userAccess?.create_teamp2p_user == 0
        val hasQq = userAccess?.qq_sn?.isNotEmpty() == true

        // “图标”“斜杠”为图片占位，下面按位置替换成图片
        val view = UiUtils.inflateView(context, R.layout.layout_dialog_unlock_status)
        // Team case: grey labels, with WeChat and QQ marked as waiting and private chat marked as
        // passed.
        if (userAccess?.show_wechat == 2) {
            // Each placeholder and label is two characters long. Without QQ the text is icon 0-2,
            // WeChat 2-4, slash 4-6, icon 6-8, chat 8-10, then a space, so length-5 to length-3
            // lands on 6-8, the chat icon. With QQ, six more characters move it to 12-14.
            val spannableStringBuilder = SpannableStringBuilder("图标微信斜杠${if (hasQq) "图标QQ斜杠" else ""}图标私聊 ")
            val wechatForegroundColorSpan = ForegroundColorSpan(0xFFAAAAAA.toInt())
            val foregroundColorSpan1 = ForegroundColorSpan(0xFFAAAAAA.toInt())
            val drawableWechat = CenteredImageSpan(context, R.drawable.ic_wait_tag_dark)
            val drawableSlash = CenteredImageSpan(context, R.drawable.ic_slash_tag_dark)
            val drawableQHat = CenteredImageSpan(context, R.drawable.ic_wait_tag_dark)
            val drawableQSlash = CenteredImageSpan(context, R.drawable.ic_slash_tag_dark)
            val drawableSecret = CenteredImageSpan(context, R.drawable.ic_pass_tag_black)

            spannableStringBuilder.setSpan(wechatForegroundColorSpan, 2, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(drawableWechat, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(drawableSlash, 4, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            if (hasQq) {
                spannableStringBuilder.setSpan(foregroundColorSpan1, 8, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                spannableStringBuilder.setSpan(drawableQHat, 6, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                spannableStringBuilder.setSpan(drawableQSlash, 10, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }

            spannableStringBuilder.setSpan(drawableSecret, spannableStringBuilder.length - 5, spannableStringBuilder.length - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            view.tv_unlock_status.text = spannableStringBuilder
        } else {
            // Other cases: two leading spaces move the lock icon to 2-4 and the slash to 6-8. With
            // QQ, the second slash sits at 10-12 after the QQ label at 8-10. The chat label gets
            // no icon.
            val spannableStringBuilder = SpannableStringBuilder("  图标微信斜杠${if (hasQq) "QQ斜杠" else ""}私聊   ")
            val drawableWechat = CenteredImageSpan(context, R.drawable.ic_lock_tag_dark)
            val drawableSlash1 = CenteredImageSpan(context, R.drawable.ic_slash_tag_dark)
            val drawableSlash2 = CenteredImageSpan(context, R.drawable.ic_slash_tag_dark)
            spannableStringBuilder.setSpan(drawableWechat, 2, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(drawableSlash1, 6, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            if (hasQq) {
                spannableStringBuilder.setSpan(drawableSlash2, 10, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            view.tv_unlock_status.text = spannableStringBuilder
        }

        // Status 4 reads as cancelled; 5 and any other value read as a refusal, worded by who
        // proposed the team.
        val title = when (status) {
            1 -> "等待${if (isInviter) "对方" else "你"}接受组队"
            2 -> "等待${if (isInviter) "你" else "对方"}确认新的组队时间"
            4 -> "组队已被取消"
            else -> "${if (isInviter) "对方" else "你"}拒绝了组队邀请"
        }

        // The string resource is picked first by show_wechat (1, 2, anything else), then by status
        // and role. Statuses other than 1 and 2 share the cancelled text.
        val message = when (userAccess?.show_wechat) {
            1 -> when (status) {
                1 -> Html.fromHtml(if (isInviter) getString(R.string.msg_chat_unlock_wechat_public_wait_inviter) else getString(R.string.msg_chat_unlock_wechat_public_wait_invitee))
                2 -> Html.fromHtml(if (isInviter) getString(R.string.msg_chat_unlock_wechat_public_time_inviter) else getString(R.string.msg_chat_unlock_wechat_public_time_invitee))
                else -> Html.fromHtml(getString(R.string.msg_chat_unlock_wechat_public_canceled))
            }
            2 -> when (status) {
                1 -> Html.fromHtml(if (isInviter) getString(R.string.msg_chat_unlock_wechat_team_wait_inviter) else getString(R.string.msg_chat_unlock_wechat_team_wait_invitee))
                2 -> Html.fromHtml(if (isInviter) getString(R.string.msg_chat_unlock_wechat_team_time_inviter) else getString(R.string.msg_chat_unlock_wechat_team_time_invitee))
                else -> Html.fromHtml(getString(R.string.msg_chat_unlock_wechat_team_canceled))
            }
            else -> when (status) {
                1 -> Html.fromHtml(if (isInviter) getString(R.string.msg_chat_unlock_wechat_private_wait_inviter) else getString(R.string.msg_chat_unlock_wechat_private_wait_invitee))
                2 -> Html.fromHtml(if (isInviter) getString(R.string.msg_chat_unlock_wechat_private_time_inviter) else getString(R.string.msg_chat_unlock_wechat_private_time_invitee))
                else -> Html.fromHtml(getString(R.string.msg_chat_unlock_wechat_private_canceled))
            }
        }

        // 需要自己去接受组队或确认组队时间
        val needTeamAction = status == 1 && !isInviter || status == 2 && isInviter

        // needTeamAction holds when the invitee still has to accept (status 1) or the inviter has
        // to confirm a new time (status 2). In that case the positive button opens the team detail
        // instead of unlocking.
        if (isVip) {
            val album = getPrivilegeUse()?.album
            val countPass = (album?.total ?: 0) - (album?.cost ?: 0)
            val canExchangeByMoney = countPass == 1 && level == 1 || countPass == 0

            val unlockDescSpan: SpannableStringBuilder?
            if (level == 1) {
                unlockDescSpan = SpannableStringBuilder("标签 " + gender + "是铂金严选用户，解锁消耗2次或" + expendByMoney + "金币")
                unlockDescSpan.setSpan(CenteredImageSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                unlockDescSpan = null
            }

            // Same free-count label as the other unlock dialogs. When needTeamAction holds, it
            // moves to the trailing secondary button, so unlocking stays reachable.
            val unlockText = "${if (canExchangeByMoney) expendByMoney + "金币解锁" else "免费解锁"}(${if (countPass == 0) "今日免费耗尽" else "今日剩${countPass}次"})"
            val positiveText = if (status == 1 && !isInviter) "去接受组队" else if (status == 2 && isInviter) "去确认组队时间" else unlockText

            val unlockListener = object : BaseDialog.ButtonClickListener {
                override fun onClick(v: View?) {
                    if (canExchangeByMoney) {
                        postInviteFriend()
                    } else {
                        postTeamPublish()
                    }
                }
            }

            // Defers to unlockListener unless the team is waiting on the local user.
            val actionListener = object : BaseDialog.ButtonClickListener {
                override fun onClick(v: View?) {
                    if (needTeamAction) {
                        openTeamDetail()
                    } else {
                        unlockListener.onClick(v)
                    }
                }
            }

            unlockDialog.value = CommonActionShow(
                    view,
                    2,
                    unlockDescSpan,
                    title,
                    message,
                    ScreenAdapter.adaptHeight(30),
                    positiveText,
                    actionListener,
                    if (needTeamAction) unlockText else null,
                    unlockListener
            )
        } else {
            // Non-VIP: the banner reuses the VIP wording.
            val unlockDescSpan: SpannableStringBuilder?
            if (level == 1) {
                unlockDescSpan = SpannableStringBuilder("标签 " + gender + "是铂金严选用户，解锁消耗2次或" + expendByMoney + "金币")
                unlockDescSpan.setSpan(CenteredImageSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                unlockDescSpan = null
            }

            // The positive button opens the team detail when action is needed, and otherwise the
            // VIP page. A coin button follows unless mustVip is on, and a second VIP button is
            // added only when the team action has taken the positive slot.
            val positiveText = if (status == 1 && !isInviter) "去接受组队" else if (status == 2 && isInviter) "去确认组队时间" else getString(R.string.become_vip_unlock)

            unlockDialog.value = CommonActionShow(
                    view,
                    2,
                    unlockDescSpan,
                    title,
                    message,
                    ScreenAdapter.adaptHeight(30),
                    positiveText,
                    object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            if (needTeamAction) {
                                // 跳转到组队详情
                                openTeamDetail()
                                return
                            }
                            openVip()
                        }
                    },
                    if (mustVip) "" else expendByMoney + "金币解锁",
                    if (mustVip) null else object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            postInviteFriend()
                        }
                    },
                    if (needTeamAction) getString(R.string.become_vip_unlock) else null,
                    if (needTeamAction) object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            openVip()
                        }
                    } else null
            )
        }
    }

    /**
     * Wait dialog for the contact-team flow. Its status row marks WeChat, and QQ when present, as
     * waiting. The HTML messages insert the pronoun for the side being waited on.
     */
    private fun showWechatTeamStatusDialog(status: Int?) {
        val gender = genderPronoun(userAccess?.sex)
        // 组队由自己发起
        val isInviter = userAccess?.create_teamp2p_user == 0
        val hasQq = userAccess?.qq_sn?.isNotEmpty() == true

        // “图标”“斜杠”为图片占位，下面按位置替换成图片
        val view = UiUtils.inflateView(context, R.layout.layout_dialog_unlock_status)
        // Layout: icon 0-2, WeChat 2-4; with QQ, slash 4-6, icon 6-8, QQ 8-10. The slash and QQ
        // spans are only set in the QQ case, since the shorter text has no such indices.
        val spannableHintStringBuilder = SpannableStringBuilder("图标微信${if (hasQq) "斜杠图标QQ" else ""} ")
        val wechatForegroundColorSpan = ForegroundColorSpan(0xFFAAAAAA.toInt())
        val foregroundColorSpan1 = ForegroundColorSpan(0xFFAAAAAA.toInt())
        val drawableWechat = CenteredImageSpan(context, R.drawable.ic_wait_tag_dark)
        val drawableSlash = CenteredImageSpan(context, R.drawable.ic_slash_tag_dark)
        val drawableQHat = CenteredImageSpan(context, R.drawable.ic_wait_tag_dark)

        spannableHintStringBuilder.setSpan(wechatForegroundColorSpan, 2, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableHintStringBuilder.setSpan(drawableWechat, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        if (hasQq) {
            spannableHintStringBuilder.setSpan(foregroundColorSpan1, 8, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableHintStringBuilder.setSpan(drawableSlash, 4, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableHintStringBuilder.setSpan(drawableQHat, 6, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        view.tv_unlock_status.text = spannableHintStringBuilder

        // Any status other than 1 and 2 reads as cancelled.
        val title = when (status) {
            1 -> "等待${if (isInviter) "对方" else "你"}接受组队"
            2 -> "等待${if (isInviter) "你" else "对方"}确认新的组队时间"
            else -> "组队已被取消"
        }

        val message: CharSequence = when (status) {
            1 -> if (isInviter) {
                Html.fromHtml(String.format(getString(R.string.msg_wechat_unlock_wechat_team_wait_inviter), gender))
            } else {
                Html.fromHtml(getString(R.string.msg_wechat_unlock_wechat_team_wait_invitee))
            }
            2 -> if (isInviter) {
                Html.fromHtml(getString(R.string.msg_wechat_unlock_wechat_team_time_inviter))
            } else {
                Html.fromHtml(String.format(getString(R.string.msg_wechat_unlock_wechat_team_time_invitee), gender))
            }
            else -> "${if (isInviter) "对方" else "你"}已取消一对一组队，你可以和他进行私聊"
        }

        // 等待对方处理时可以先私聊
        val canChat = status == 1 && isInviter || status == 2 && !isInviter

        // canChat covers the side waiting on the other person: the inviter during status 1, the
        // invitee during status 2. Otherwise the button opens the team detail. Statuses other than
        // 1 and 2 get the confirm-time label.
        unlockDialog.value = CommonActionShow(
                view,
                2,
                title = title,
                message = message,
                messageMarginBottom = ScreenAdapter.adaptHeight(30),
                positiveBtn = if (canChat) "私聊" else if (status == 1) "去接受组队" else "去确认组队时间",
                positiveClick = object : BaseDialog.ButtonClickListener {
                    override fun onClick(v: View?) {
                        if (canChat) {
                            // 跳转到私聊
                            if (!isPublishMode) {
                                openChat()
                            }
                            return
                        }
                        openTeamDetail()
                    }
                }
        )
    }

    /**
     * Posts the contact panel either for applying to exchange (isExchangeBuyPublic true) or for
     * unlocking (false). Applying checks whether the local user has their own WeChat saved: if so
     * wechatUnlockEvent fires, and if not feedbackEvent fires. Unlocking uses the same free-count,
     * VIP and coin buttons as the dialogs above.
     */
    private fun showWechatUnlockDialog(isExchangeBuyPublic: Boolean = true) {
        val isVip = LocalDataCache.userInfoTable.is_vip == 1
        val level = userAccess?.grade
        val showWechat = userAccess?.show_wechat == 1
        val buttonType = userAccess?.button_type
        val expendByMoney = formatDecimal(userAccess?.wechat_money)

        val title = if (showWechat) {
            "解锁联系方式"
        } else if (isExchangeBuyPublic) {
            "${genderPronoun(userAccess?.sex)}的联系方式需申请交换"
        } else {
            "解锁联系方式交换"
        }
        val wechatNo = userAccess?.wechat
        val qq = userAccess?.qq_sn

        // Unlock hint: button types 1-2 always say chat opens after unlocking, and 3-4 only when
        // the team status is not 0. A null or other type, and the apply variant, get no hint.
        val unlockHint = if (!isExchangeBuyPublic) {
            if (buttonType in 1..2) {
                "解锁后即可聊天"
            } else if (buttonType in 3..4) {
                if (userAccess?.teamp2p_status == 0) null else "解锁后即可聊天"
            } else {
                null
            }
        } else {
            null
        }

        val positiveText = if (isExchangeBuyPublic) {
            "申请交换"
        } else if (isVip) {
            val album = getPrivilegeUse()?.album
            val countPass = (album?.total ?: 0) - (album?.cost ?: 0)
            val canExchangeByMoney = countPass == 1 && level == 1 || countPass == 0
            "${if (canExchangeByMoney) expendByMoney + "金币解锁" else "免费解锁"}(${if (countPass == 0) "今日免费耗尽" else "今日剩${countPass}次"})"
        } else {
            getString(R.string.become_vip_unlock)
        }

        val positiveActionListener = object : BaseDialog.ButtonClickListener {
            override fun onClick(v: View?) {
                if (isExchangeBuyPublic) {
                    val wechat = LocalDataCache.userInfoTable.wechat
                    if (wechat != null && wechat.isNotEmpty()) {
                        // 已设置当前微信
                        wechatUnlockEvent.value = true
                    } else {
                        postFeedback()
                    }
                } else if (isVip) {
                    // The free count is re-read at click time through getPrivilegeUse, which
                    // returns the cached value once it has been loaded.
                    val album = getPrivilegeUse()?.album
                    val countPass = (album?.total ?: 0) - (album?.cost ?: 0)
                    if (countPass == 1 && level == 1 || countPass == 0) {
                        postInviteFriend()
                    } else {
                        postTeamPublish()
                    }
                } else {
                    openVip()
                }
            }
        }

        // The coin button appears only for non-VIP unlocks with mustVip off; null text and
        // listener leave it out.
        val negativeText = if (!isExchangeBuyPublic && !isVip && !mustVip) expendByMoney + "金币解锁" else null
        val negativeActionListener = if (!isExchangeBuyPublic && !isVip && !mustVip) object : BaseDialog.ButtonClickListener {
            override fun onClick(v: View?) {
                postInviteFriend()
            }
        } else null

        // The two nulls sit where showWechatTeamDialog passes its per-field visibility hints.
        chatPanel.value = WechatApplyShow(
                title,
                wechatNo,
                qq,
                null,
                null,
                unlockHint,
                positiveText,
                positiveClick = positiveActionListener,
                negativeBtn = negativeText,
                negativeClick = negativeActionListener
        )
    }

    /**
     * Unlock dialog for private chat. The message also promises the contact when show_wechat is 1,
     * the local user's attribute is not danger and wechat_must_teamp2p is not 1; otherwise it
     * mentions only chat.
     */
    private fun showPrivateChatUnlockDialog() {
        val infoTable = LocalDataCache.userInfoTable
        val isVip = infoTable.is_vip == 1
        val gender = genderPronoun(userAccess?.sex)
        val level = userAccess?.grade
        val showWechat = userAccess?.show_wechat == 1
        val teamP2PUnlock = userAccess?.wechat_must_teamp2p == 1
        val expendByMoney = formatDecimal(userAccess?.wechat_money)
        val isAttrDanger = AttributeEnum.getEnumType(infoTable.attribute) == AttributeEnum.ATTRIBUTE_DANGER
        val content = if (showWechat && !isAttrDanger && !teamP2PUnlock) "是否和" + gender + "私聊，同时解锁联系方式" else "解锁" + gender + "的私聊"

        // VIP users get a single button, free or coin-priced by the remaining count. Non-VIP users
        // get a VIP button and, unless mustVip is on, a coin button.
        if (isVip) {
            val album = getPrivilegeUse()?.album
            val countPass = (album?.total ?: 0) - (album?.cost ?: 0)
            val canExchangeByMoney = countPass == 1 && level == 1 || countPass == 0

            val spannableStringBuilder: SpannableStringBuilder?
            if (level == 1) {
                spannableStringBuilder = SpannableStringBuilder("标签 " + gender + "是铂金严选用户，解锁消耗2次或" + expendByMoney + "金币")
                spannableStringBuilder.setSpan(CenteredImageSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                spannableStringBuilder = null
            }

            unlockDialog.value = CommonActionShow(
                    bigTitle = spannableStringBuilder,
                    title = "解锁私聊",
                    message = content,
                    positiveBtn = "${if (canExchangeByMoney) expendByMoney + "金币解锁" else "免费解锁"}(${if (countPass == 0) "今日免费耗尽" else "今日剩${countPass}次"})",
                    positiveClick = object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            if (canExchangeByMoney) {
                                postInviteFriend()
                            } else {
                                postTeamPublish()
                            }
                        }
                    }
            )
        } else {
            val spannableStringBuilder: SpannableStringBuilder?
            if (level == 1) {
                spannableStringBuilder = SpannableStringBuilder("标签 " + gender + "是铂金严选用户，解锁消耗" + expendByMoney + "金币")
                spannableStringBuilder.setSpan(CenteredImageSpan(context, R.drawable.ic_user_crown_tag), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                spannableStringBuilder = null
            }

            unlockDialog.value = CommonActionShow(
                    bigTitle = spannableStringBuilder,
                    title = "解锁私聊",
                    message = content,
                    positiveBtn = getString(R.string.become_vip_unlock),
                    positiveClick = object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            openVip()
                        }
                    },
                    negativeBtn = if (mustVip) "" else expendByMoney + "金币解锁",
                    negativeClick = if (mustVip) null else object : BaseDialog.ButtonClickListener {
                        override fun onClick(v: View?) {
                            postInviteFriend()
                        }
                    }
            )
        }
    }

    /**
     * Re-invite panel after a recent refusal or cancel. Both contact fields carry the
     * shown-after-team hint, and the only button opens team publish, worded as inviting again when
     * the local user proposed the first team.
     */
    private fun showTeamInviteDialog(status: Int?) {
        val gender = genderPronoun(userAccess?.sex)
        // 组队由自己发起
        val isInviter = userAccess?.create_teamp2p_user == 0
        chatPanel.value = WechatApplyShow(
                if (status == 4) "组队已被取消" else "${if (isInviter) "对方" else "你"}拒绝了组队邀请",
                userAccess?.wechat,
                userAccess?.qq_sn,
                "(组队后可见)",
                "(组队后可见)",
                positiveBtn = if (isInviter) "再次邀" + gender + "组队" else "邀" + gender + "组队",
                positiveClick = object : BaseDialog.ButtonClickListener {
                    override fun onClick(v: View?) {
                        openTeamPublish()
                    }
                }
        )
    }

    /**
     * Contact panel for contacts gated behind a team. With isExchangeBuyPublic true it invites to
     * a team and hides both fields behind hints. With false it is an unlock panel priced like
     * showWechatUnlockDialog.
     */
    private fun showWechatTeamDialog(isExchangeBuyPublic: Boolean = true) {
        val isVip = LocalDataCache.userInfoTable.is_vip == 1
        val gender = genderPronoun(userAccess?.sex)
        val level = userAccess?.grade
        val buttonType = userAccess?.button_type
        val expendByMoney = formatDecimal(userAccess?.wechat_money)

        val title = if (isExchangeBuyPublic) gender + "的联系方式组队后可见" else "解锁联系方式组队"
        val wechatNo = userAccess?.wechat
        val qq = userAccess?.qq_sn
        val titleHint = if (isExchangeBuyPublic) "(组队后可见)" else null
        val qqHint = if (isExchangeBuyPublic) "(组队后可见)" else null

        val unlockHint = if (isExchangeBuyPublic) {
            null
        } else if (buttonType in 1..2 || buttonType in 3..4 && userAccess?.teamp2p_status != 0) {
            if (userAccess?.show_wechat == 2) "解锁后可邀" + gender + "组队和聊天" else "解锁后即可聊天"
        } else {
            null
        }

        val positiveText = if (isExchangeBuyPublic) {
            "邀" + gender + "组队"
        } else if (isVip) {
            val album = getPrivilegeUse()?.album
            val countPass = (album?.total ?: 0) - (album?.cost ?: 0)
            val canExchangeByMoney = countPass == 1 && level == 1 || countPass == 0
            "${if (canExchangeByMoney) expendByMoney + "金币解锁" else "免费解锁"}(${if (countPass == 0) "今日免费耗尽" else "今日剩${countPass}次"})"
        } else {
            getString(R.string.become_vip_unlock)
        }

        val positiveActionListener = object : BaseDialog.ButtonClickListener {
            override fun onClick(v: View?) {
                if (isExchangeBuyPublic) {
                    openTeamPublish()
                } else if (isVip) {
                    val album = getPrivilegeUse()?.album
                    val countPass = (album?.total ?: 0) - (album?.cost ?: 0)
                    if (countPass == 1 && level == 1 || countPass == 0) {
                        postInviteFriend()
                    } else {
                        postTeamPublish()
                    }
                } else {
                    openVip()
                }
            }
        }

        // 未在聊天页时可以先私聊
        val negativeText = if (isExchangeBuyPublic && !isPublishMode && buttonType !in 3..4) {
            "先聊一下"
        } else if (!isExchangeBuyPublic && !isVip && !mustVip) {
            expendByMoney + "金币解锁"
        } else {
            null
        }
        // The same three-way condition as the text decides the listener: chat first, coin unlock,
        // or no button at all.
        val negativeActionListener = if (isExchangeBuyPublic && !isPublishMode && buttonType !in 3..4) {
            object : BaseDialog.ButtonClickListener {
                override fun onClick(v: View?) {
                    openChat()
                }
            }
        } else if (!isExchangeBuyPublic && !isVip && !mustVip) {
            object : BaseDialog.ButtonClickListener {
                override fun onClick(v: View?) {
                    postInviteFriend()
                }
            }
        } else {
            null
        }

        chatPanel.value = WechatApplyShow(
                title,
                wechatNo,
                qq,
                titleHint,
                qqHint,
                unlockHint,
                positiveText,
                positiveClick = positiveActionListener,
                negativeBtn = negativeText,
                negativeClick = negativeActionListener
        )
    }

    /**
     * Team invite panel. Hints appear only in the default variant and depend on show_wechat: 0
     * means exchangeable after a team, 2 means visible after a team. The same hint goes to both
     * the WeChat and QQ fields.
     */
    private fun showInviteFriendPanel(isExchangeBuyPublic: Boolean = true) {
        val gender = genderPronoun(userAccess?.sex)
        val hint = when (userAccess?.show_wechat) {
            0 -> if (isExchangeBuyPublic) "(组队后可交换)" else null
            2 -> if (isExchangeBuyPublic) "(组队后可见)" else null
            else -> null
        }
        val title = "邀" + gender + "组队，" + (if (!isExchangeBuyPublic && userAccess?.show_wechat == 0) "交换" else "解锁") + "联系方式"

        chatPanel.value = WechatApplyShow(
                title,
                userAccess?.wechat,
                userAccess?.qq_sn,
                hint,
                hint,
                positiveBtn = "邀" + gender + "组队",
                positiveClick = object : BaseDialog.ButtonClickListener {
                    override fun onClick(v: View?) {
                        openTeamPublish()
                    }
                }
        )
    }

    /**
     * The disabled button shows that an exchange application has already been sent.
     */
    private fun showWechatApplyPendingPanel() {
        chatPanel.value = WechatApplyShow(
                "${genderPronoun(userAccess?.sex)}的联系方式需申请交换",
                userAccess?.wechat,
                userAccess?.qq_sn,
                positiveBtn = "已申请，等待对方同意",
                positiveEnable = false
        )
    }

    /**
     * wechat_again_apply is inserted into the message as given; a null value prints as the text
     * null. In publish mode the chat button has no listener.
     */
    private fun showWechatApplyRejectedPanel() {
        val gender = genderPronoun(userAccess?.sex)
        unlockDialog.value = CommonActionShow(
                title = gender + "拒绝了你的申请",
                message = "${userAccess?.wechat_again_apply}前不能再申请，你可以通过私聊和${gender}交流",
                positiveBtn = "发起私聊",
                positiveClick = if (isPublishMode) null else object : BaseDialog.ButtonClickListener {
                    override fun onClick(v: View?) {
                        openChat()
                    }
                }
        )
    }

    private fun showWechatContactPanel() {
        // Passes the raw fields, which may be null.
        contactInfo.value = WechatViewShow(userAccess?.wechat, userAccess?.qq_sn)
    }

    private fun postFeedback() {
        // These three helpers only set their flag to true. LiveData setValue notifies observers on
        // every call, even when the value was already true.
        feedbackEvent.value = true
    }

    private fun postTeamPublish() {
        teamPublishEvent.value = true
    }

    private fun postInviteFriend() {
        inviteFriendEvent.value = true
    }

    /**
     * Partner-invite dialog. Its main button opens the invite web page from the app config through
     * InviteAccessInterceptor. The greeting button appears only when female_greet is 1, and it
     * fires inviteEvent.
     */
    fun showInviteFriendDialog() {
        val config = LiuDaoApplication.instance.appConfig
        val title: CharSequence = "仅合伙人可以发起联系"
        val desc: CharSequence = "邀请好友成为合伙人后，可以免费解锁联系方式（回复消息无需合伙人）"
        val inviteListener = object : BaseDialog.ButtonClickListener {
            override fun onClick(v: View?) {
                // The link is read at click time from the config captured when the dialog was
                // built; a null config sends a null url.
                val inviteWeb = config?.invite_button
                Router.getInstance()
                        .buildBundleRequest("liudao://web")
                        .withString("url", inviteWeb?.link)
                        .setInterceptor(InviteAccessInterceptor(context, inviteWeb))
                        .setCallback(PostEventRouter())
                        .navigate()
            }
        }
        val greetHint = if (config?.display?.female_greet == 1) "试试一键同城招呼" else null
        val greetListener = object : BaseDialog.ButtonClickListener {
            override fun onClick(v: View?) {
                inviteEvent.value = true
            }
        }

        unlockDialog.value = CommonActionShow(
                title = title,
                message = desc,
                positiveBtn = "邀好友，成为合伙人",
                positiveClick = inviteListener,
                negativeBtn2 = greetHint,
                negativeClick2 = greetListener
        )
    }

    /**
     * Every navigation in this class passes a PostEventRouter as its callback.
     */
    fun openAuth() {
        Router.getInstance()
                .buildRequest("liudao://auth")
                .setCallback(PostEventRouter())
                .navigate()
    }

    fun openVip() {
        Router.getInstance()
                .buildRequest("liudao://vip")
                .setCallback(PostEventRouter())
                .navigate()
    }

    /**
     * session_id is the viewed user's id; it is null if userAccess is unset.
     */
    fun openChat() {
        Router.getInstance()
                .buildBundleRequest("liudao://chat")
                .withString("session_id", userAccess?.user_id)
                .setCallback(PostEventRouter())
                .navigate()
    }

    /**
     * Blocked when teamp2p_forbid_status is 1, in which case the server's expiry tip is shown
     * instead. Publish mode sends only the user, sex and text extras. Otherwise enter_type 1 and
     * the reply and IM status go along as well, with null ints defaulting to 0.
     */
    fun openTeamPublish() {
        if (userAccess?.teamp2p_forbid_status != 1) {
            if (isPublishMode) {
                Router.getInstance()
                        .buildBundleRequest("liudao://team/p2p/publish")
                        .withString("user_id", userAccess?.user_id)
                        .withInt("user_sex", userAccess?.sex ?: 0)
                        .withString("title_text", userAccess?.teamp2p_title_text)
                        .withString("button_text", userAccess?.teamp2p_button_text)
                        .setCallback(PostEventRouter())
                        .navigate()
            } else {
                Router.getInstance()
                        .buildBundleRequest("liudao://team/p2p/publish")
                        .withInt("enter_type", 1)
                        .withString("user_id", userAccess?.user_id)
                        .withInt("user_sex", userAccess?.sex ?: 0)
                        .withInt("reply_status", userAccess?.team_reply_status ?: 0)
                        .withInt("im_status", userAccess?.im_status ?: 0)
                        .withString("title_text", userAccess?.teamp2p_title_text)
                        .withString("button_text", userAccess?.teamp2p_button_text)
                        .setCallback(PostEventRouter())
                        .navigate()
            }
        } else {
            messageLiveData.value = userAccess?.teamp2p_expire_tips
        }
    }

    private fun openTeamDetail() {
        // Opens the team identified by p2p_id.
        Router.getInstance()
                .buildBundleRequest("liudao://team/p2p/detail")
                .withString("team_id", userAccess?.p2p_id)
                .setCallback(PostEventRouter())
                .navigate()
    }

    /**
     * Sends a greeting to uid through GreetModel; a null observable means no request is made.
     * Success posts the untyped payload to errorMessage, and failure text goes to messageLiveData.
     */
    fun sendTeamInvite(uid: String?) {
        val observable = GreetModel().setGreet(uid)
        if (observable != null) {
            ioToMainThread(observable)?.subscribeWith(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    errorMessage.value = data
                }

                override fun onFailure(msg: String?) {
                    messageLiveData.value = msg
                }
            })
        }
    }

    /**
     * Loads the greeting list. Success replaces greetInfo, and failure text goes to
     * messageLiveData. A null observable means nothing is requested and greetInfo keeps its old
     * value.
     */
    fun loadGreetInfo() {
        val observable = GreetModel().getGreetList()
        if (observable != null) {
            ioToMainThread(observable)?.subscribeWith(object : ResultObserver<GreetInfoEntity>() {
                override fun onSuccess(data: GreetInfoEntity?) {
                    greetInfo.value = data
                }

                override fun onFailure(msg: String?) {
                    messageLiveData.value = msg
                }
            })
        }
    }
}
