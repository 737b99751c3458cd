/*
 * Shows another user's home page and reacts to the results of the unlock, payment, apply and
 * blacklist requests made from it. Every observer is registered in onPresenterReady against a
 * field of UserHomeViewModel, and most callbacks start by hiding the host's loading indicator.
 * Payment runs as a chain: orderPayInfo opens a PayDialog, its listener calls requestPay, orderPay
 * hands the order to Alipay or WeChat or treats it as a balance payment, and unlockResult then
 * reveals the content. The cached homeEntity is shared across callbacks so that unlocks can change
 * its access flags in place without a full reload.
 */
package com.garlavo.liudao.ui.dynamic

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.garlavo.liudao.R
import com.renvafen.utils.UiUtils
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.model.entity.AuthStatusEntity
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.model.entity.UserHomeEntity
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.DialogBuilder
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.utils.ToastUtils
import com.netease.nimui.utils.NimUserUtils

class UserHomeFragment : MVVMFragment(), View.OnClickListener {

    /**
     * Passed to NimUserUtils.addToChatUnlockMap and to unlockUser when a chat unlock (position 5
     * or 6) succeeds.
     */
    private var userId: String? = null
    private var loaded: Boolean = false
    /**
     * Holds the last entity delivered by userHome and is null before the first one arrives. The
     * unlock callbacks change its access flags directly, and while it is null those safe-call
     * assignments are skipped.
     */
    private var homeEntity: UserHomeEntity? = null

    companion object {

        /**
         * The given bundle becomes the fragment's arguments as it is.
         */
        fun newInstance(bundle: Bundle) = UserHomeFragment().apply {
            arguments = bundle
        }

    }

    /**
     * The cast to UserHomeViewModel? lets a null presenter through, so observe receives null
     * fields, but a presenter of another type throws ClassCastException here.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()
        observe((presenter as UserHomeViewModel?)?.userHome, object : DataCallback<UserHomeEntity> {
            override fun onChanged(entity: UserHomeEntity?) {
                // requireView throws if the fragment's view does not exist when the data arrives.
                val loading = requireView().findViewById<View>(ViewIds.view_loading_bg)
                loading.setVisible(false)
                renderUserHome(entity)
                // The entity is cached only after renderUserHome has drawn it.
                homeEntity = entity
            }
        })
        observe((presenter as UserHomeViewModel?)?.authStatus, object : DataCallback<List<AuthStatusEntity>> {
            override fun onChanged(list: List<AuthStatusEntity>?) {
                // Clearing first means each delivery replaces the previous list instead of
                // appending to it.
                authStatusList.clear()
                authStatusList.addAllIfNotEmpty(list)
                renderAuthList(authStatusList)
            }
        })
        observe((presenter as UserHomeViewModel?)?.orderPayInfo, object : DataCallback<OrderPayInfoEntity> {
            override fun onChanged(entity: OrderPayInfoEntity?) {
                hostActivity.hideLoading()
                // The dialog is not cancelable, so it can be dismissed only through its own
                // controls.
                PayDialog(fragmentContext)
                        .build()
                        .setPayInfo(entity)
                        .setPayListener(object : PayDialog.PayListener {
                            override fun onPay(payType: String, payEntity: String) {
                                // This loading indicator stays up until the orderPay or
                                // errorMessage result arrives.
                                hostActivity.showLoading()
                                // positions 5 and 6 use order type 400, the rest 300
                                when (listPosition) {
                                    in 5..6 -> (presenter as UserHomeViewModel?)?.requestPay("400", payType, payEntity)
                                    else -> (presenter as UserHomeViewModel?)?.requestPay("300", payType, payEntity)
                                }
                            }

                        })
                        .setCancelable(false)
                        .apply {
                            show()
                        }

            }
        })
        observe((presenter as UserHomeViewModel?)?.orderPay, object : DataCallback<OrderPayEntity> {
            override fun onChanged(entity: OrderPayEntity?) {
                hostActivity.hideLoading()
                // A null order only hides the loading indicator and starts no payment.
                if (entity == null) return
                val aliPay = entity.getAliPay()
                val wxPay = entity.getWxPay()
                // Alipay is checked first, so an order carrying both payloads goes to Alipay. An
                // order with neither is treated as paid from balance and reported through
                // unlockResult.
                when {
                    aliPay != null -> (presenter as UserHomeViewModel?)?.payByAlipay(aliPay, entity.orderSn)
                    wxPay != null -> (presenter as UserHomeViewModel?)?.payByWechat(wxPay, entity.orderSn)
                    else -> (presenter as UserHomeViewModel?)?.unlockResult?.showMessage("余额支付成功")
                }
            }
        })
        observe((presenter as UserHomeViewModel?)?.errorMessage, object : DataCallback<String> {
            override fun onChanged(msg: String?) {
                // Shows the loading indicator again before passing the error text to sendMessage.
                hostActivity.showLoading()
                (presenter as UserHomeViewModel?)?.sendMessage(msg)
            }
        })
        observe((presenter as UserHomeViewModel?)?.unlockResult, object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                hostActivity.hideLoading()
                UiUtils.showToast(fragmentContext, "解锁成功")
                // If no home data has been cached, access is null and only the lock icons and
                // follow-up calls take effect.
                val access = homeEntity?.getAccess()
                // For example, listPosition 3 sets show_album_3 to 1 and hides the outfit album
                // lock, while 1 reloads everything. Values outside 1..6 only show the toast.
                when (listPosition) {
                    1 -> refreshData()
                    2 -> {
                        access?.show_album_2 = 1
                        val lock = requireView().findViewById<ImageView>(ViewIds.iv_posture_album_lock)
                        lock.visibility = View.GONE
                    }
                    3 -> {
                        access?.show_album_3 = 1
                        val lock = requireView().findViewById<ImageView>(ViewIds.iv_outfit_album_lock)
                        lock.visibility = View.GONE
                    }
                    4 -> {
                        access?.show_album_4 = 1
                        val lock = requireView().findViewById<ImageView>(ViewIds.iv_art_album_lock)
                        lock.visibility = View.GONE
                    }
                    5 -> {
                        access?.show_wechat_pay = 1
                        access?.show_im_pay = 1
                        NimUserUtils.addToChatUnlockMap(userId, true)
                        (presenter as UserHomeViewModel?)?.unlockUser(userId, 2)
                        // Once chat is unlocked, impressions are reloaded when show_wechat is 1,
                        // and otherwise the contact prompt is shown.
                        if (access?.show_wechat == 1) {
                            reloadImpressions()
                        } else {
                            showContactPrompt()
                        }
                    }
                    6 -> {
                        access?.show_wechat_pay = 1
                        access?.show_im_pay = 1
                        NimUserUtils.addToChatUnlockMap(userId, true)
                        (presenter as UserHomeViewModel?)?.unlockUser(userId, 2)
                        startChat()
                    }
                }
            }
        })
        // Mirrors unlockResult but branches on position rather than listPosition, calls unlockUser
        // with 1 instead of 2, and also sets im_status for chat unlocks.
        observe((presenter as UserHomeViewModel?)?.privilegeResult, object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                hostActivity.hideLoading()
                UiUtils.showToast(fragmentContext, "解锁成功")
                val album = privilegeUse?.getAlbum()
                if (album != null) {
                    // Worked case: a cost of 3 becomes 4 here, and for position 5 or 6 with user
                    // grade 1 it is raised again to 5.
                    album.cost = album.cost + 1
                }
                val access = homeEntity?.getAccess()
                // Position 1 refreshes all data, 2 to 4 reveal one album each, and 5 and 6 unlock
                // chat.
                when (position) {
                    1 -> refreshData()
                    2 -> {
                        access?.show_album_2 = 1
                        val lock = requireView().findViewById<ImageView>(ViewIds.iv_posture_album_lock)
                        lock.visibility = View.GONE
                    }
                    3 -> {
                        access?.show_album_3 = 1
                        val lock = requireView().findViewById<ImageView>(ViewIds.iv_outfit_album_lock)
                        lock.visibility = View.GONE
                    }
                    4 -> {
                        access?.show_album_4 = 1
                        val lock = requireView().findViewById<ImageView>(ViewIds.iv_art_album_lock)
                        lock.visibility = View.GONE
                    }
                    5 -> {
                        access?.show_wechat_pay = 1
                        access?.show_im_pay = 1
                        access?.im_status = 1
                        NimUserUtils.addToChatUnlockMap(userId, true)
                        (presenter as UserHomeViewModel?)?.unlockUser(userId, 1)
                        if (homeEntity?.getUser()?.getGrade() == 1 && album != null) {
                            album.cost = album.cost + 1
                        }
                        if (access?.show_wechat == 1) {
                            reloadImpressions()
                        } else {
                            showContactPrompt()
                        }
                    }
                    6 -> {
                        access?.show_wechat_pay = 1
                        access?.show_im_pay = 1
                        access?.im_status = 1
                        NimUserUtils.addToChatUnlockMap(userId, true)
                        (presenter as UserHomeViewModel?)?.unlockUser(userId, 1)
                        if (homeEntity?.getUser()?.getGrade() == 1 && album != null) {
                            album.cost = album.cost + 1
                        }
                        startChat()
                    }
                }
            }
        })
        observe((presenter as UserHomeViewModel?)?.applyStatus, object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                hostActivity.hideLoading()
                // sortOrder 5, 6 and 7 each have their own dialog title, and every other value
                // gets the album title.
                val prompt = when (sortOrder) {
                    5 -> "已申请交换微信"
                    6 -> "已申请查看主页"
                    7 -> "已申请查看头像"
                    else -> "已申请查看相册"
                }
                // Not cancelable, so the dialog can be closed only with the confirm button.
                DialogBuilder(fragmentContext)
                        .build()
                        .setTitle(prompt)
                        .setMessage("待对方同意")
                        .setPositiveButton(getString(R.string.confirm))
                        .setCancelable(false)
                        .apply { show() }
            }
        })

        observe((presenter as UserHomeViewModel?)?.blacklistResult, object : DataCallback<Int?> {
            override fun onChanged(userAuth: Int?) {
                hostActivity.hideLoading()
                // Only a value of 1 counts as blacklisted; any other value, null included, shows
                // the removal message.
                val msg = if (userAuth == 1) "拉黑成功" else "解除成功"
                UiUtils.showToast(fragmentContext, msg)
            }
        })

        observe((presenter as UserHomeViewModel?)?.toastMessage, object : DataCallback<String> {
            override fun onChanged(msg: String?) {
                hostActivity.hideLoading()
                // Hides any pending loading indicator before showing the text, which may be null.
                UiUtils.showToast(fragmentContext, msg)
            }
        })

    }

}
