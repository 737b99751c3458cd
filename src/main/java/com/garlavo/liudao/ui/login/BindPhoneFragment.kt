/*
 * Runs the phone-binding screen, where the user enters a phone number and an SMS code either to
 * log in or to change the bound number. Editing the two fields updates the button states. Tapping
 * "get code" validates the number and opens a captcha dialog, and only a successful captcha asks
 * the view model to send the SMS. A send result starts a 60-step countdown on that button.
 * Submitting calls login or bindMobile depending on businessType, and the view model's LiveData
 * results then hide the loading indicator and navigate, go back or show a toast.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.InitialValueObservable
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.RegexUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.tencent.captchasdk.TCaptchaDialog
import com.tencent.captchasdk.TCaptchaVerifyListener
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_bind_phone.*
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 绑定手机号页面
 */
class BindPhoneFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    /**
     * 业务类型 0:登录 1:改绑手机号
     */
    @JvmField
    var businessType: Int = 0
    /**
     * Together with wechatCode, assigned by Param.bindParam from the fragment arguments;
     * submitting passes both to login, and the last login argument is 4 when openId is null and 5
     * otherwise.
     */
    @JvmField
    var openId: String? = null
    @JvmField
    var wechatCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_phone
    }

    override fun initView(bundle: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    goBack()
                }
            }
        )
        Router.getInstance().inject(this)
        // This check comes after inject(this), so it sees any value injection assigned; before
        // injection businessType is the default 0.
        if (businessType == 1) {
            title_bar.setTitle("修改手机号")
        }
        //获取验证码
        tv_obtain_code.setOnClickListener(this)
        //用户协议
        tv_user_agreement.setOnClickListener(this)
        //提交
        btn_submit.setOnClickListener(this)
    }

    override fun setupViews(bundle: Bundle?) {
        super.setupViews(bundle)
        val usernameObservable: InitialValueObservable<CharSequence> = RxTextView.textChanges(
            et_user_phone
        )
        val passwordObservable = RxTextView.textChanges(
            et_check_code
        )
        // RxTextView.textChanges emits the current text at subscription, so combineLatest produces
        // a value at once and the button states are set before any typing.
        val submitObservable = Observable.combineLatest(
            usernameObservable,
            passwordObservable,
            object :
                BiFunction<CharSequence, CharSequence, Boolean> {
                override fun apply(
                    phone: CharSequence,
                    code: CharSequence
                ): Boolean {
                    val phoneLength = phone.length
                    val codeLength = code.length
                    // Selection depends only on length, with no format check, so "13800000000"
                    // selects it while the code field is still empty; the real format check runs
                    // in onClick.
                    tv_obtain_code.isSelected = phoneLength == 11
                    // True only when both fields are non-empty; whitespace counts, since the text
                    // is not trimmed here.
                    return !(phoneLength <= 0 || codeLength <= 0)
                }
            })
        submitObservable.subscribe { enable ->
            btn_submit.isEnabled = enable
        }
    }

    override fun initObserver() {
        viewModel.getSmsCodeResult().observe(this,
            object : Observer<Any> {
                override fun onChanged(o: Any?) {
                    // The interval fires at 0s, 1s, …, 59s; take(60) limits it to values 0..59,
                    // and map shifts them to 1..60.
                    val observable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .take(60)
                        .map { it + 1 }
                    val disposable = observable.computationToMainThread().subscribe(object : Consumer<Long> {
                        override fun accept(increaseTime: Long) {
                            // Trace: tick 1 disables the button and shows "重新发送(59)"; tick 60
                            // first writes "(0)", then re-enables the button and resets the label.
                            if (increaseTime == 1L) {
                                tv_obtain_code.isEnabled =
                                    false
                            }
                            tv_obtain_code.text =
                                String.format("重新发送(%1\$s)", 60 - increaseTime)
                            if (increaseTime == 60L) {
                                tv_obtain_code.isEnabled =
                                    true
                                tv_obtain_code.text =
                                    "获取验证码"
                            }
                        }
                    })
                    addDisposable(disposable)
                    mActivity.hideLoading()
                    UiUtils.showToast(mContext, "验证码已发送")
                }
            }
        )

        // A login or rebind success lands here: businessType 0 hands off to LoginStepNavigator
        // with the cached loginStep, and any other value toasts and closes the page.
        viewModel.eventLiveData.observe(this,
            object : Observer<Any> {
                override fun onChanged(o: Any?) {
                    mActivity.hideLoading()
                    if (businessType == 0) {
                        LoginStepNavigator.navigateInFragment(
                            LocalDataCache.loginStep,
                            mActivity,
                            this@BindPhoneFragment
                        )
                    } else {
                        UiUtils.showToast(mContext, "手机号改绑成功")
                        goBack()
                    }
                }
            }
        )

        viewModel.messageLiveData.observe(this,
            object : Observer<String> {
                override fun onChanged(message: String?) {
                    // Hides the loading indicator that onClick showed before sending the request,
                    // then shows the view model's message.
                    mActivity.hideLoading()
                    UiUtils.showToast(mContext, message)
                }
            }
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_obtain_code -> {
                val phone =
                    et_user_phone.text.toString()
                        .trim()
                // Validation runs in two steps, empty first and then RegexUtils.isPhoneNumber, and
                // either failure returns before the captcha opens, so no SMS request is made.
                if (phone.isEmpty()) {
                    UiUtils.showToast(mContext, "请输入手机号码")
                    return
                }
                if (!RegexUtils.isPhoneNumber(phone)) {
                    UiUtils.showToast(mContext, "请输入正确的手机号")
                    return
                }
                //显示验证码
                ScreenAdapter.resetDensity(mActivity)
                val captcha = TCaptchaDialog(mContext, "YOUR_CAPTCHA_APP_ID", CaptchaVerifyListener(), null)
                captcha.setOnDismissListener(
                    object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            ScreenAdapter.setDesignSize(mActivity, 750, 1334)
                        }
                    }
                )
                captcha.show()
            }

            R.id.btn_submit -> {
                val phone =
                    et_user_phone.text.toString()
                        .trim()
                val code =
                    et_check_code.text.toString()
                        .trim()
                // No format check runs on this path; submission relies on the button being enabled
                // only when both fields are non-empty, and the loading indicator stays up until
                // one of the LiveData observers hides it.
                mActivity.showLoading()
                if (businessType == 0) {
                    viewModel.login(
                        null,
                        phone,
                        code,
                        null,
                        openId,
                        wechatCode,
                        if (openId == null) 4 else 5
                    )
                } else {
                    // When businessType is not 0, submitting binds the phone number (bindMobile);
                    // eventLiveData then reports a rebind success.
                    viewModel.bindMobile(phone, code)
                }
            }

            R.id.tv_user_agreement -> {
                //查看用户协议
                Router.getInstance().buildBundleRequest("liudao://web")
                    .withParam("url", "https://h.app.example/docs/#/article/page?id=13")
                    .withCallback(FragmentRouter(this))
                    .navigate()
            }
        }
    }

    /**
     * 验证码回调
     */
    private inner class CaptchaVerifyListener : TCaptchaVerifyListener {
        /**
         * The phone number is read from the field again when the callback fires, so an edit made
         * while the captcha was open is the number the SMS goes to.
         */
        override fun onVerifyCallback(jsonObject: JSONObject?) {
            LogHelper.info("验证结果>>>${jsonObject?.toString()}")
            val ret: Int? = jsonObject?.optInt("ret")
            // ret 0 forwards the ticket and randstr along with the phone to sendSmsCode; -1001
            // shows the "info" text; any other ret value does nothing.
            if (ret != null && ret == 0) {
                val ticket = jsonObject!!.optString("ticket")//验证成功的票据
                val randStr = jsonObject.optString("randstr")
                val phone = et_user_phone
                    .text.toString().trim()
                viewModel.sendSmsCode(phone, ticket, randStr)
            } else if (ret != null && ret == -1001) {
                UiUtils.showToast(mContext, jsonObject!!.optString("info"))
            }
        }
    }

    /**
     * Copies the routing arguments into the fragment's public fields. The arguments bundle must be
     * non-null, or the !! throws; a missing "business_type" reads as 0, the login mode, and
     * missing strings read as null.
     */
    class Param : ParamBinder {
        override fun bindParam(target: Any) {
            val fragment = target as BindPhoneFragment
            val args = fragment.arguments!!
            fragment.businessType = args.getInt("business_type")
            fragment.openId = args.getString("open_id")
            fragment.wechatCode = args.getString("wechat_code")
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            RouteMeta.build(RouteType.FRAGMENT, BindPhoneFragment::class.java, "liudao://bind/phone").let {
                routeMap.put(it.path, it)
            }
        }
    }
}
