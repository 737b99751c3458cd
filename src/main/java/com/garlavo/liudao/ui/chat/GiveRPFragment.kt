/*
 * Lets the user enter a red packet amount and remark, then creates the red packet and pays for it
 * through ChatViewModel and its chatEventHelper. Each step's live data triggers the next: request,
 * pay info, PayDialog, order pay, Alipay/WeChat or direct success, result query, success. On
 * success the fragment returns the id, amount and remark to its caller and closes. Loading shown
 * at one step is hidden by a later observer or by either message observer.
 */
package com.garlavo.liudao.ui.chat

import android.app.Activity
import android.arch.lifecycle.Observer
import android.os.Bundle
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.formatTwoDecimals
import com.garlavo.liudao.widget.PayDialog
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_give_rp.*

class GiveRPFragment : LifecycleFragment<ChatViewModel>() {

    // Filled from the "user_id" argument by the param binder and passed unchanged to
    // requestRedPacket.
    @JvmField
    var userId: String? = null

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.transparent)

        title_bar.setLeftLayoutClickListener { pop() }

        // Injection fills userId, which the submit handler reads.
        Router.getInstance().inject(this)

        RxTextView.textChanges(et_rp_money)
            .subscribe {
                var str = it.toString().trim()

                val etMoney = et_rp_money

                // A leading dot becomes "0.", a leading "00" clears the input
                if (str.startsWith(".")) {
                    etMoney.setText("0.")
                    etMoney.setSelection("0.".length)
                    str = "0."
                } else if (str.startsWith("00")) {
                    etMoney.setText("")
                    etMoney.setSelection("".length)
                    str = ""
                }

                // Example: typing "." becomes "0.", which parses to 0.0, so the button stays
                // disabled and the label shows "0.00". "005" is cleared to "" and is likewise
                // disabled.
                val enabled = str.isNotEmpty() && str.toDouble() > 0

                val btnSubmit = btn_submit
                btnSubmit.isEnabled = enabled
                tv_rp_money.text = if (enabled) formatDecimal(str.toDouble()) else "0.00"
            }

        btn_submit.setOnClickListener {
            val money = et_rp_money
                .text
                .toString()
                .trim()
                .toDouble()

            val msgEditor = et_rp_remark
            val msg = msgEditor.text.toString().trim()

            // An empty remark falls back to the field's hint text. The success handler repeats
            // this, so the returned remark is built the same way.
            val remark = msg.ifEmpty { msgEditor.hint.toString() }

            hostActivity.showLoading()
            // The amount is sent as formatTwoDecimals of the parsed value. The chain continues in
            // the redPacket observer.
            viewModel.requestRedPacket(userId, money.formatTwoDecimals(), remark)
        }
    }

    override fun initView() {
        viewModel.redPacket?.observe(this, Observer {
            // Pay info is loaded for the new red packet's id. Its arrival opens the pay dialog
            // below.
            viewModel.chatEventHelper?.loadOrderPayInfo("800", it?.redpacket_id)
        })

        viewModel.chatEventHelper?.orderPayInfo?.observe(this, Observer {
            hostActivity.hideLoading()

            PayDialog(mContext)
                .build()
                .setPayInfo(it)
                .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                    override fun onSubmit(channelType: String?, specialType: String?) {
                        hostActivity.showLoading()

                        // The dialog's chosen channel and special type start the order payment.
                        // The outcome arrives on getOrderPayLiveData.
                        viewModel
                            .chatEventHelper
                            ?.loadOrderPay("800", channelType, specialType)
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show()
        })

        viewModel.chatEventHelper?.getOrderPayLiveData()?.observe(this, Observer {
            hostActivity.hideLoading()

            val aliPayInfo = it?.aliPay
            val weChatInfo = it?.wxPay

            // Alipay info is checked first, so when both are present WeChat is not used.
            when {
                aliPayInfo != null -> {
                    viewModel.chatEventHelper?.payWithAlipay(aliPayInfo, it!!.orderSn)
                }

                weChatInfo != null -> {
                    viewModel.chatEventHelper?.payWithWechat(weChatInfo, it!!.orderSn)
                }

                else -> {
                    // With neither channel's info, success is set directly, skipping the external
                    // payment and the result query.
                    viewModel.chatEventHelper?.getSuccessLiveData()?.value = "余额支付成功"
                }
            }
        })

        viewModel.chatEventHelper?.getResultLiveData()?.observe(this, Observer {
            hostActivity.showLoading()

            // A delivered payment result is checked with queryPayResult. Loading stays shown until
            // a later observer hides it.
            viewModel.chatEventHelper?.queryPayResult(it)
        })

        viewModel.chatEventHelper?.getSuccessLiveData()?.observe(this, Observer {
            hostActivity.hideLoading()

            // The id comes from the current redPacket value, which is the one that started this
            // payment chain.
            val rpId = viewModel.redPacket?.value?.redpacket_id

            // The amount and remark are read again from the fields, not taken from what was sent
            // at submit.
            val money = et_rp_money
                .text
                .toString()
                .trim()
                .toDouble()

            val msgEditor = et_rp_remark
            val msg = msgEditor.text.toString().trim()

            val remark = msg.ifEmpty { msgEditor.hint.toString() }

            val bundle = Bundle()
            bundle.putString("rp_id", rpId)
            bundle.putDouble("rp_money", money)
            bundle.putString("rp_remark", remark)

            // The caller receives rp_id, rp_money and rp_remark with RESULT_OK before the fragment
            // pops.
            setResult(Activity.RESULT_OK, bundle)

            pop()
        })

        viewModel.chatEventHelper?.messageLiveData?.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(mContext, it)
        })

        // Messages from the view model itself, like those from the helper, hide loading and show a
        // toast.
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(mContext, it)
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_give_rp
}
