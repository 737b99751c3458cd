package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View

import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.model.entity.OrderPayEntity
import com.garlavo.liudao.model.entity.OrderPayInfoEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.PayDialog
import com.garlavo.liudao.widget.textview.PressableSpan
import com.renvafen.router.Router
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_invite_code_pay.*

class InviteCodePayFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {
    private var expireDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
if(PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 4943, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported)            return
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(LogoutClickListener)
        btn_buy_invite.setOnClickListener(this)
        btn_buy_expire.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: android.os.Bundle?) {
if(PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 4944, arrayOf<Class<*>>(android.os.Bundle::class.java), Void.TYPE).isSupported)            return
        super.initData(savedInstanceState)
        renderApplyStatus()
    }

    override fun initView() {
if(PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4947, arrayOf<Class<*>>(), Void.TYPE).isSupported)            return
        viewModel.getPaymentModel().orderPayInfo.observe(this@InviteCodePayFragment, Observer<OrderPayInfoEntity> { value ->
    if(PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 4958, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) return@Observer
            baseActivity.hideLoading()
            val context = fragmentContext
            PayDialog(context).build()
                    .setPayInfo(value)
                    .setOnSubmitListener(object : PayDialog.OnSubmitListener {
                        override fun onSubmit(payType: String?, payPassword: String?) {
if(PatchProxy.proxy(arrayOf<Any?>(payType, payPassword), this, changeQuickRedirect, false, 4959, arrayOf<Class<*>>(String::class.java, String::class.java), Void.TYPE).isSupported)                                return
                            baseActivity.showLoading()
                            viewModel.getPaymentModel().loadOrderPay("103", payType, payPassword)

                        }
                    })
                    .setCancelable(true)
                    .show()
        })
        viewModel.getPaymentModel().getOrderPayLiveData().observe(this@InviteCodePayFragment, Observer<OrderPayEntity> { value ->
    if(PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 4960, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) return@Observer
            baseActivity.hideLoading()
            val aliPay = value?.aliPay
            val wxPay = value?.wxPay
            if (aliPay != null) {
                viewModel.getPaymentModel().payWithAlipay(aliPay, value!!.orderSn)
            } else if (wxPay != null) {
                viewModel.getPaymentModel().payWithWechat(wxPay, value!!.orderSn)
            } else {
                viewModel.getPaymentModel().getSuccessLiveData().value = "余额支付成功"
            }
        })
        viewModel.getPaymentModel().getResultLiveData().observe(this@InviteCodePayFragment, Observer<String> { value ->
    if(PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, 4961, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) return@Observer
            baseActivity.showLoading()
            viewModel.getPaymentModel().queryPayResult(value)
        })
        viewModel.getPaymentModel().getSuccessLiveData().observe(this, Observer<Any> {
    if(PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 4962, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) return@Observer
            baseActivity.hideLoading()
            UiUtils.showToast(fragmentContext, "支付成功")
            disposeCountdown()
            baseActivity.showLoading()
            viewModel.loadUserInfo()
        })
        viewModel.getPaymentModel().messageLiveData.observe(this, Observer<String> {
            baseActivity.hideLoading()
            UiUtils.showToast(fragmentContext, it)
        })
        viewModel.getUserInfo()?.observe(this, Observer<Any> {
    if(PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 4963, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) return@Observer
            baseActivity.hideLoading()
            renderApplyStatus()
        })
        viewModel.eventLiveData
                .observe(this, Observer {
if(PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 4964, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) return@Observer
                    baseActivity.hideLoading()
                    LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, baseActivity, this)
                })
        viewModel.messageLiveData.observe(this, Observer<String> {
    if(PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 4965, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) return@Observer
            baseActivity.hideLoading()
            UiUtils.showToast(fragmentContext, it)
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_invite_code_pay

    override fun onDestroyView() {
if(PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4945, arrayOf<Class<*>>(), Void.TYPE).isSupported)            return
        super.onDestroyView()
        disposeCountdown()
    }

    override fun onClick(view: View) {
if(PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 4946, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported)            return
        when {
            view.id == R.id.btn_buy_invite -> {
                baseActivity.showLoading()
                viewModel.getPaymentModel().loadOrderPayInfo("103", "1")
            }
            view.id == R.id.btn_buy_expire -> {
                baseActivity.showLoading()
                viewModel.getPaymentModel().loadOrderPayInfo("103", "2")
            }
            view.id == R.id.btn_submit -> {
                val applyStatus = LocalDataCache.applyInviteEntity
                baseActivity.showLoading()
                viewModel.updateInviteCode(applyStatus?.invite_code)
            }
        }
    }

    private fun renderApplyStatus() {
if(PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4948, arrayOf<Class<*>>(), Void.TYPE).isSupported)            return
        val applyStatus = LocalDataCache.applyInviteEntity
        applyStatus?.apply {
            val frontExpireTime = applyStatus.front_expire_time
            var inviteCode = applyStatus.invite_code ?: ""
            iv_apply_status.setImageResource(if (frontExpireTime == 0 && inviteCode.isEmpty()) R.drawable.ic_apply_status_failure else R.drawable.ic_apply_status_success)
            tv_apply_status.text = when {
                inviteCode.isNotEmpty() -> "获得邀请码"
                frontExpireTime != 0 -> "通过审核"
                else -> "资格已失效"
            }
            tv_apply_remark.text = applyStatus.front_msg_title
            ll_buy_invite.setVisible(frontExpireTime != 0 && inviteCode.isEmpty())
            ll_buy_expire.setVisible(frontExpireTime == 0 && inviteCode.isEmpty())
            ll_buy_success.setVisible(inviteCode.isNotEmpty())
            tv_user_phone.text = String.format("%1\$s用户专享", applyStatus.apply_mobile)
            tv_give_method.text = applyStatus.front_msg_method
            tv_give_desc.text = applyStatus.front_msg_desc
            tv_pay_money.text = String.format("%1\$s金币", applyStatus.front_price)
            btn_buy_invite.text = applyStatus.front_msg_button
            val sequence = with(StringBuilder()) {
                append("")
                append("购买即代表您同意")
                append("")
                append("《充值服务协议》")
                append('和')
                append("《用户协议》")
                toString()
            }
            val spanBuilder = SpannableStringBuilder(sequence)
            val ssColor = fragmentContext.resources.getColor(R.color.app_agreement_color)
            val connectSpan = ForegroundColorSpan(ssColor)
            spanBuilder.setSpan(CharacterStyle.wrap(connectSpan), "购买即代表您同意".length, "购买即代表您同意".length + "《充值服务协议》".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spanBuilder.setSpan(object : PressableSpan(fragmentContext.resources.getColor(R.color.app_agreement_color), fragmentContext.resources.getColor(R.color.view_pressed)) {
                override fun onSpanClick(v: View?) {
if(PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 4966, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported)                        return

                    Router.instance.buildBundleRequest("liudao://web")
                            .withParam("url", "https://h.app.example/pages/#/article/page?id=14")
                            .callback(FragmentRouter(this@InviteCodePayFragment))
                            .navigate()
                }
            }, "购买即代表您同意".length, "购买即代表您同意".length + "《充值服务协议》".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spanBuilder.setSpan(CharacterStyle.wrap(connectSpan), "购买即代表您同意".length + "《充值服务协议》".length + 1, "购买即代表您同意".length + "《充值服务协议》".length + 1 + "《用户协议》".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spanBuilder.setSpan(object : PressableSpan(fragmentContext.resources.getColor(R.color.app_agreement_color), fragmentContext.resources.getColor(R.color.view_pressed)) {
                override fun onSpanClick(v: View?) {
if(PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 4967, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported)                        return

                    Router.instance.buildBundleRequest("liudao://web")
                            .withParam("url", "https://h.app.example/pages/#/article/page?id=13")
                            .callback(FragmentRouter(this@InviteCodePayFragment))
                            .navigate()
                }
            }, "购买即代表您同意".length + "《充值服务协议》".length + 1, "购买即代表您同意".length + "《充值服务协议》".length + 1 + "《用户协议》".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tv_app_agreement.text = spanBuilder
            tv_app_agreement.fixSpanTouch()
            tv_expire_date.setVisible(frontExpireTime > 0)
            if (frontExpireTime > 0) {
                val expireSeconds = (expire_timestamp - System.currentTimeMillis() / 1000).toInt()
                startCountdown(applyStatus.front_expire_msg ?: "", expireSeconds)
            }
            if (frontExpireTime == 0 && inviteCode.isEmpty()) {
                title_bar.setLeftLayoutVisibility(View.VISIBLE)
                title_bar.setLeftImageResource(R.drawable.titlebar_back_dark_selector)
                title_bar.setLeftTitle("放弃注册")
            } else {
                title_bar.setLeftLayoutVisibility(View.GONE)
            }

            tv_expire_method.text = behind_msg_desc
            btn_buy_expire.text = String.format("%1\$s金币", behind_msg_button)
            tv_invite_code.text = inviteCode
        }
    }

    private fun startCountdown(title: String, countdown: Int) {
if(PatchProxy.proxy(arrayOf<Any?>(title, countdown), this, changeQuickRedirect, false, 4949, arrayOf<Class<*>>(String::class.java, Int::class.java), Void.TYPE).isSupported)            return
        disposeCountdown()
        var time = countdown
        expireDisposable = Observable.interval(0, 1L, TimeUnit.SECONDS).computationToMainThread().subscribe(object : Consumer<Long> {
            override fun accept(t: Long) {
if(PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 4968, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported)                    return

                onTick(t)
            }

            fun onTick(l: Long) {
if(PatchProxy.proxy(arrayOf<Any?>(l), this, changeQuickRedirect, false, 4969, arrayOf<Class<*>>(Long::class.javaObjectType), Void.TYPE).isSupported)                    return
                time--
                if (time <= 0) {
                    disposeCountdown()
                    baseActivity.showLoading()
                    viewModel.loadUserInfo()
                } else {
                    val hour = time / 3600
                    val minute = (time - hour * 3600) / 60
                    val second = time - hour * 3600 - minute * 60
                    val countdownTime = with(StringBuilder()) {
                        append("")
                        append(if (hour < 10) "0$hour" else hour)
                        append(':')
                        append(if (minute < 10) "0$minute" else minute)
                        append(':')
                        append(if (second < 10) "0$second" else second)
                        toString()
                    }
                    // "$$$" in the message marks where the remaining time goes
                    tv_expire_date.text = title.replace("\$\$\$", countdownTime)
                }
            }
        })
    }

    private fun disposeCountdown() {
if(PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 4950, arrayOf<Class<*>>(), Void.TYPE).isSupported)            return
        if (expireDisposable != null) {
            expireDisposable!!.dispose()
            expireDisposable = null
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    private object LogoutClickListener : View.OnClickListener {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun onClick(v: View?) {
if(PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 4970, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported)                return
            RxBus.instance.post("user_logout")
        }
    }

    class Route : RouteRegister {
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
if(PatchProxy.proxy(arrayOf<Any?>(routeMap), this, changeQuickRedirect, false, 4957, arrayOf<Class<*>>(MutableMap::class.java), Void.TYPE).isSupported)                return


            val meta = RouteMeta.of(RouteType.FRAGMENT, InviteCodePayFragment::class.java, "liudao://invite_code/pay")
            routeMap.put(meta.path, meta)
        }
    }
}
