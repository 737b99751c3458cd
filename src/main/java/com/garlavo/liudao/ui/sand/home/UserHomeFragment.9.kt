package com.garlavo.liudao.ui.sand.home

import android.arch.lifecycle.Observer
import android.view.View
import android.widget.ImageView
import com.garlavo.liudao.R
import com.netease.nimui.messageutil.UserInfoCache
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.adapter.AlbumAdapter2
import com.garlavo.liudao.adapter.DynamicListAdapter2
import com.garlavo.liudao.adapter.AuthStatusAdapter
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.widget.GreetDialog
import com.garlavo.liudao.widget.PayDialog
import com.garlavo.liudao.widget.WechatApplyDialog
import com.garlavo.liudao.widget.WechatInputDialog
import com.garlavo.liudao.widget.WechatDialog
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.CustomActionDialog
import com.garlavo.liudao.analytics.StatsTracker
import com.garlavo.liudao.analytics.page.PageName
import com.renvafen.utils.UiUtils

@PageName("个人主页")
class UserHomeFragment : LifecycleFragment<HomeViewModel>(), View.OnClickListener {

    @JvmField
    var homeUserId: String? = null
    @JvmField
    var isFirstLoad: Boolean = false
    private var albumAdapter: DynamicListAdapter2? = null
    @JvmField
    var sourcePage: String? = null
    /**
     * Set outside initView. Nothing in initView reads it.
     */
    private var hasLoaded: Boolean = false

    private lateinit var authStatusAdapter: AuthStatusAdapter
    private lateinit var albumListAdapter: AlbumAdapter2
    private val authStatusList = ArrayList<AuthStatusEntity>()
    private val albumList = ArrayList<AlbumListEntity>()

    /**
     * Empty companion, so there are no static members.
     */
    companion object

    /**
     * Binds the view model's live data to the page, its dialogs, the payment flow and unlock tracking.
     */
    override fun initView() {
        viewModel.userHome.observe(this, Observer {
            // The loading background is hidden on every emission, including a null one. A null
            // value leaves the current bindings as they are.
            val loadingView = view!!.findViewById<View>(R.id.view_loading_bg)
            loadingView.setVisible(false)
            if (it != null) {
                bindUserHome(it)
            }
            // Opens the album view once, on the first home data after entry, then clears the flag
            // so later refreshes do not reopen it.
            if (isFirstLoad) {
                view!!.findViewById<ImageView>(R.id.iv_album_360).performClick()
                isFirstLoad = false
            }
            // A positive selectedIndex is set by the chat or wechat unlock branches below. It
            // replays the matching click once the refreshed home data arrives, then resets to -1
            // so a later emission does not click again.
            if (selectedIndex > 0) {
                when (selectedIndex) {
                    1 -> view!!.findViewById<ImageView>(R.id.iv_bottom_left).performClick()
                    2 -> view!!.findViewById<ImageView>(R.id.iv_view_wechat).performClick()
                }
                selectedIndex = -1
            }
        })
        viewModel.authStatusList.observe(this, Observer {
            authStatusList.clear()
            // The list is cleared first, so an empty or null emission leaves it empty instead of
            // keeping the old entries.
            authStatusList.addAllIfNotEmpty(it)
            showAlbumList(authStatusList)
        })
        viewModel.payModel.orderPayInfo.observe(this, Observer {
            hostActivity.showLoading()
            PayDialog(context).build()
                    .setPayInfo(it)
                    .setSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(money: String, payType: String) {
                            hostActivity.hideLoading()
                            when (viewModel.displayState) {
                                // States 5 and 6 (chat and wechat) submit with type "400", the
                                // same type that wechatConfirm requests pay info for. Every other
                                // state uses "300".
                                5, 6 -> viewModel.payModel.sendAction("400", money, payType)
                                else -> viewModel.payModel.sendAction("300", money, payType)
                            }
                        }
                    })
                    .setPositiveEnabled(true)
                    .show()
        })
        viewModel.payModel.orderPay.observe(this, Observer {
            hostActivity.showLoading()
            // Only one payment channel is used: Alipay is checked first, then WeChat. A response
            // with neither is treated as paid from balance and goes straight to paySuccess. Both
            // pay calls assert that the response is non-null.
            val alipay = it?.aliPay
            val wxpay = it?.wxPay
            if (alipay != null) {
                viewModel.payModel.payByAlipay(alipay, it!!.orderSn)
            } else if (wxpay != null) {
                viewModel.payModel.payByWechat(wxpay, it!!.orderSn)
            } else {
                viewModel.payModel.paySuccess.value = "余额支付成功"
            }
        })
        viewModel.payModel.payUrl.observe(this, Observer {
            hostActivity.hideLoading()
            viewModel.payModel.openUrl(it)
        })
        viewModel.payModel.paySuccess.observe(this, Observer {
            hostActivity.showLoading()
            UiUtils.showToast(context, "解锁成功")

            /**
             * 刷新用户资料
             */
            loadUserInfo()
            // The access flags are set on the cached home value, so the page reflects the unlock
            // before loadUserInfo returns. If no home value is cached, the flags are skipped but
            // tracking still runs.
            val userHome = viewModel.userHome.value
            val access = userHome?.access
            // displayState records which item the payment unlocked: 1 to 4 are album sections, 5
            // is chat and 6 is wechat. Any other value only toasts and reloads.
            when (viewModel.displayState) {
                1 -> StatsTracker.getInstance().newEvent("unlock_album_pay").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                2 -> {
                    access?.show_album_2 = 1
                    StatsTracker.getInstance().newEvent("unlock_poseshow_pay").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    updateAlbumState(2)
                }
                3 -> {
                    access?.show_album_3 = 1
                    StatsTracker.getInstance().newEvent("unlock_outfitshow_pay").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    updateAlbumState(3)
                }
                4 -> {
                    access?.show_album_4 = 1
                    StatsTracker.getInstance().newEvent("unlock_skillshow_pay").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    updateAlbumState(4)
                }
                // Chat and wechat unlocks set the same three access flags and the same chat
                // unlock. They differ only in the event name and in which button is replayed
                // afterwards.
                5 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    UserInfoCache.putBoolean(homeUserId, true)
                    // A second argument of 2 marks an unlock made by payment. The privilege path
                    // passes 1 instead.
                    viewModel.saveChatUnlock(homeUserId, 2)
                    StatsTracker.getInstance().newEvent("unlock_chat_pay").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    selectedIndex = 1
                }
                6 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    UserInfoCache.putBoolean(homeUserId, true)
                    viewModel.saveChatUnlock(homeUserId, 2)
                    StatsTracker.getInstance().newEvent("unlock_wechat_pay").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    selectedIndex = 2
                }
            }
        })
        viewModel.sandModel.privilegeResult.observe(this, Observer {
            hostActivity.showLoading()
            UiUtils.showToast(context, "解锁成功")

            // Counts one use of the album privilege for every privilege unlock. The chat and
            // wechat branches below add a second use when the access grade is 1.
            val privilegeUse = viewModel.privilegeUse
            val album = privilegeUse?.album
            album?.let {
                it.cost = it.cost + 1
            }

            /**
             * 刷新用户资料
             */
            loadUserInfo()
            val userHome = viewModel.userHome.value
            val access = userHome?.access
            // This uses pendingState, not displayState, but the branch values mean the same: 1 to
            // 4 are album sections, 5 is chat and 6 is wechat.
            when (viewModel.pendingState) {
                1 -> StatsTracker.getInstance().newEvent("unlock_album_vip").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                2 -> {
                    access?.show_album_2 = 1
                    StatsTracker.getInstance().newEvent("unlock_poseshow_vip").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    updateAlbumState(2)
                }
                3 -> {
                    access?.show_album_3 = 1
                    StatsTracker.getInstance().newEvent("unlock_outfitshow_vip").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    updateAlbumState(3)
                }
                4 -> {
                    access?.show_album_4 = 1
                    StatsTracker.getInstance().newEvent("unlock_skillshow_vip").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    updateAlbumState(4)
                }
                5 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    UserInfoCache.putBoolean(homeUserId, true)
                    viewModel.saveChatUnlock(homeUserId, 1)
                    val userHome1 = viewModel.userHome.value
                    val userGrade = userHome1?.access?.grade
                    // For a grade-1 user a chat or wechat privilege unlock costs two album uses in
                    // total: this one plus the one taken above. If privilegeUse has no album,
                    // nothing is counted.
                    if (userGrade == 1 && album != null) {
                        album.cost = album.cost + 1
                    }
                    StatsTracker.getInstance().newEvent("unlock_chat_vip").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    selectedIndex = 1
                }
                6 -> {
                    access?.show_wechat_pay = 1
                    access?.show_im_pay = 1
                    access?.im_status = 1
                    UserInfoCache.putBoolean(homeUserId, true)
                    viewModel.saveChatUnlock(homeUserId, 1)
                    val userHome1 = viewModel.userHome.value
                    val userGrade = userHome1?.access?.grade
                    if (userGrade == 1 && album != null) {
                        album.cost = album.cost + 1
                    }
                    StatsTracker.getInstance().newEvent("unlock_wechat_vip").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
                    selectedIndex = 2
                }
            }
        })
        viewModel.applyResult.observe(this, Observer {
            hostActivity.showLoading()
            // actionState is set before the request is sent; for example, the wechat input
            // callback sets 5. Any value other than 5, 6 or 7 is reported as an album request.
            val tip = when (viewModel.actionState) {
                5 -> "已申请交换微信"
                6 -> "已申请查看主页"
                7 -> "已申请查看头像"
                else -> "已申请查看相册"
            }
            CommonAlertDialog(context).build()
                    .setTitle(tip)
                    .setMessage("待对方同意")
                    .setPositiveButton(getString(R.string.confirm))
                    .setCancelable(true)
                    .show()
            // Only the wechat-exchange request is tracked. Requests for the home page, avatar or
            // album are not.
            if (viewModel.actionState == 5) {
                StatsTracker.getInstance().newEvent("change_wechat").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
            }
        })
        viewModel.stateResult.observe(this, Observer {
            hostActivity.showLoading()
            // A value of 1 means the user was blocked. Any other value is reported as the block
            // being removed.
            UiUtils.showToast(context, if (it == 1) "拉黑成功" else "解除成功")
        })
        viewModel.unlockModel.commonAction.observe(this, Observer {
            it?.let {
                CommonAlertDialog(context).build()
                        .setTitle(it.title)
                        .setMessage(it.message)
                        .setPositiveButton(it.positiveBtn, it.positiveClick)
                        .setNegativeButton(it.negativeBtn, it.negativeClick)
                        .setCancelable(true)
                        .show()
            }
        })
        viewModel.unlockModel.customAction.observe(this, Observer {
            it?.let {
                CustomActionDialog(context).build()
                        .setBigTitle(it.bigTitle, it.customView)
                        .setTitle(it.title)
                        .setMessage(it.message)
                        .setMessageBottomMargin(it.messageMarginBottom)
                        .setMessageGravity(it.messageGravity)
                        .setPositiveButton(it.positiveBtn, it.positiveClick)
                        .setNegativeButton(it.negativeBtn, it.negativeClick)
                        .setNegativeButton2(it.negativeBtn2, it.negativeClick2)
                        .setCancelable(true)
                        .show()
            }
        })
        viewModel.unlockModel.watchWechat.observe(this, Observer {
            it?.let {
                WechatDialog(context).build()
                        .setWechat(it.wechat)
                        .setQq(it.qq)
                        .setCancelable(true)
                        .show()
                // Showing the contact details also submits an impression review for this user,
                // each time the dialog opens.
                viewModel.submitImpressionReview(homeUserId)
                StatsTracker.getInstance().newEvent("watch_wechat").sendEvent("user_id", UserInfoCache.getUserId()).sendEvent("homeuser_id", homeUserId).commit()
            }
        })
        viewModel.unlockModel.wechatApply.observe(this, Observer {
            it?.let {
                WechatApplyDialog(context).build()
                        .setTitle(it.title)
                        .setWechat(it.wechat)
                        .setWechatUnlock(it.wechatUnlock)
                        .setQqUnlock(it.qqUnlock)
                        .setChatUnlock(it.chatUnlock)
                        .setQq(it.qq)
                        .setPositiveButton(it.positiveBtn, it.positiveClick)
                        .setPositiveStyle(it.positiveStyle)
                        .setNegativeButton(it.negativeBtn, it.negativeClick)
                        .setCancelable(true)
                        .show()
            }
        })
        viewModel.unlockModel.wechatInput.observe(this, Observer {
            // The dialog cannot be cancelled, so it closes only through input. The observer does
            // not check for null here, unlike the other dialog observers.
            WechatInputDialog(context).build()
                    .setInputCallback(object : WechatInputDialog.OnInputListener {
                        override fun onInput(wechat: String) {
                            hostActivity.hideLoading()
                            viewModel.submitWechat(homeUserId, "wechat", wechat)
                            // actionState is set after submitWechat is called. It is read again
                            // only when applyResult emits.
                            viewModel.actionState = 5
                        }
                    })
                    .setCancelable(false)
                    .show()

        })
        viewModel.unlockModel.wechatSubmit.observe(this, Observer {
            hostActivity?.hideLoading()
            viewModel.submitWechat(homeUserId, "wechat")
        })
        viewModel.unlockModel.wechatConfirm.observe(this, Observer {
            hostActivity.hideLoading()
            // The order key is the home user id followed by ":im", paid as type "400", the same
            // type used for chat and wechat unlocks.
            viewModel.payModel.requestPayInfo("400", "$homeUserId:im")
        })
        viewModel.unlockModel.wechatSend.observe(this, Observer {
            hostActivity.hideLoading()
            viewModel.sandModel.reportWechat("wechat", homeUserId)
        })
        viewModel.unlockModel.wechatDone.observe(this, Observer {
            hostActivity.hideLoading()
            viewModel.unlockModel.refreshAccess()
        })
        viewModel.unlockModel.greetInfo.observe(this, Observer {
            hostActivity.showLoading()
            GreetDialog(context).build()
                    .setGreetings(it?.greet_list)
                    .setConfirmListener(object : GreetDialog.OnConfirmListener {
                        override fun onConfirm(text: String) {
                            hostActivity.hideLoading()
                            viewModel.unlockModel.sendGreet(text)
                        }
                    })
                    .setCancelable(true)
                    .show()
        })
        viewModel.unlockModel.greetSaved.observe(this, Observer {
            hostActivity.showLoading()
            CommonAlertDialog(context).build()
                    .setTitle("设置成功")
                    .setMessage("优质男士会收到你的招呼，长期有效")
                    .setPositiveButton("知道了")
                    .setCancelable(true)
                    .show()
        })
        viewModel.unlockModel.toastMessage.observe(this, Observer {
            UiUtils.showToast(context, it)
        })
        viewModel.toastMessage.observe(this, Observer {
            hostActivity.showLoading()
            UiUtils.showToast(context, it)
        })
    }

}
