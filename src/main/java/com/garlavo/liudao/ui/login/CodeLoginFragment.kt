/*
 * Runs a phone-number and SMS-code login screen. Two text-change streams enable the login button
 * and highlight the get-code control. A tap on that control checks the number and opens a captcha
 * dialog, whose listener asks the view model to send the SMS code. The view model's three
 * live-data streams then start a 60-second resend countdown, move on to the next login step, or
 * show a message; each hides the loading indicator that a request turned on. The agreement text
 * under the form gets two pressable ranges that open web pages through the router.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.computationToMainThread
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.widget.textview.PressableSpan
import com.renvafen.router.RouteRegister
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
import kotlinx.android.synthetic.main.fragment_code_login.*
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The layout and the view model come from LifecycleFragment, and this fragment is the single click
 * listener for its controls.
 */
class CodeLoginFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_code_login
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * All clickable controls share this fragment as their listener, so each new control needs a
     * matching branch in onClick.
     */
    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        iv_title_back.setOnClickListener(this)
        tv_obtain_code.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_login_qq.setOnClickListener(this)
        tv_login_wechat.setOnClickListener(this)
        tv_login_pwd.setOnClickListener(this)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        // combineLatest emits only once both fields have produced a value, then again on every
        // change to either one. The login button is enabled only when both fields are non-empty,
        // and the code control is selected only when the phone text is exactly 11 characters.
        Observable.combineLatest(RxTextView.textChanges(et_login_phone), RxTextView.textChanges(et_check_code), BiFunction<CharSequence, CharSequence, Boolean> { phone, code ->
            tv_obtain_code.isSelected = phone.length == 11
            return@BiFunction !phone.isEmpty() && !code.isEmpty()
        }).subscribe({ enable ->
            btn_login.isEnabled = enable
        })
        // Span offsets below are computed from these same literals, so editing one piece of text
        // means editing the matching offsets too.
        val appAgreementStr = "登录即代表您同意" + "《用户协议》" + '和' + "《隐私政策》"
        val spannableAppAgreement = SpannableStringBuilder(appAgreementStr)
        val agreementColor = context.resources.getColor(R.color.app_agreement_color)
        val agreementColorSpan = ForegroundColorSpan(agreementColor)
        // The prefix is 8 characters and the first bracketed title is 6, so this range is [8, 14).
        spannableAppAgreement.setSpan(CharacterStyle.wrap(agreementColorSpan), "登录即代表您同意".length, "登录即代表您同意".length + "《用户协议》".length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // A second span over the same [8, 14) range makes that title tappable and gives it a
        // pressed colour; a tap routes to the web page with the first article URL.
        spannableAppAgreement.setSpan(object : PressableSpan(context.resources.getColor(R.color.app_agreement_color), context.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(v: View?) {
                Router.getInstance().create("liudao://web")
                        .withParam("url", "https://h.app.example/#/article/page?id=13")
                        .callback(FragmentRouter(this@CodeLoginFragment))
                        .navigate()
            }

        }, "登录即代表您同意".length, "登录即代表您同意".length + "《用户协议》".length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // The +1 skips the single joining character. With the 6-character second title this range
        // is [15, 21), ending at the string's end.
        spannableAppAgreement.setSpan(CharacterStyle.wrap(agreementColorSpan), "登录即代表您同意".length + "《用户协议》".length + 1, "登录即代表您同意".length + "《用户协议》".length + 1 + "《隐私政策》".length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableAppAgreement.setSpan(object : PressableSpan(context.resources.getColor(R.color.app_agreement_color), context.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(v: View?) {
                Router.getInstance().create("liudao://web")
                        .withParam("url", "https://h.app.example/#/article/page?id=12")
                        .callback(FragmentRouter(this@CodeLoginFragment))
                        .navigate()
            }
        }, "登录即代表您同意".length + "《用户协议》".length + 1, "登录即代表您同意".length + "《用户协议》".length + 1 + "《隐私政策》".length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_app_agreement.text = spannableAppAgreement
        tv_app_agreement.fixSpanTouch()
    }

    /**
     * Each branch is chosen by the tapped view's id; ids with no branch are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> pop()
            R.id.tv_obtain_code -> {
                val phoneStr = et_login_phone.text.toString().trim()
                // The number is validated before any captcha is shown: an empty number and a
                // number rejected by RegexUtils each show their own toast and stop there.
                if (phoneStr.isEmpty()) {
                    UiUtils.showToast(context, "请填写您的手机号码")
                } else {
                    if (!RegexUtils.isPhoneNumber(phoneStr)) {
                        UiUtils.showToast(context, "请填写正确手机号码")
                    } else {
                        // 弹出验证码前恢复屏幕密度，关闭后重新按设计尺寸适配
                        ScreenAdapter.resetDensity(mActivity)
                        val captchaDialog = TCaptchaDialog(context, "YOUR_CAPTCHA_APP_ID", CaptchaVerifyListener(), null)
                        // The dismiss handler restores the 750 by 1334 design-size adaptation and
                        // then removes itself, so it runs once for this dialog.
                        captchaDialog.setOnDismissListener {
                            ScreenAdapter.setDesignSize(mActivity, 750, 1334)
                            captchaDialog.setOnDismissListener(null)
                        }
                        captchaDialog.show()
                    }
                }
            }
            R.id.tv_login_pwd -> {
                Router.getInstance().build("liudao://login/pwd")
                        .callback(FragmentRouter(this).setReplace(true))
                        .navigate()
            }
            R.id.tv_login_qq -> {
                // Third-party login is delegated to the host activity and does nothing when the
                // host is not a LoginActivity.
                if (mActivity is LoginActivity) {
                    val loginActivity = mActivity as LoginActivity
                    loginActivity.loginQq()
                }
            }
            R.id.tv_login_wechat -> {
                if (mActivity is LoginActivity) {
                    val loginActivity = mActivity as LoginActivity
                    loginActivity.loginWechat()
                }
            }
            R.id.btn_login -> {
                var phoneStr = et_login_phone.text.toString().trim()
                var captcha = et_check_code.text.toString().trim()
                // The loading indicator stays up until one of the live-data observers in initView
                // hides it.
                mActivity?.showLoading()
                // The final argument, 2, selects this code-login path in login. The
                // unused slots are passed as null.
                viewModel.login(null, phoneStr, captcha, null, null, null, 2)
            }
        }
    }

    override fun initView() {
        viewModel.getSmsCodeResult().observe(this, Observer {
            // interval with take(60) emits 0 to 59, and map turns these into 1 to 60. At 1 the
            // control is disabled and shows 59. Each later tick shows 60 minus the tick. At 60 the
            // control is re-enabled and its original text is restored. The disposable is
            // registered so the countdown is tied to the fragment.
            val disposable = Observable.interval(0, 1, TimeUnit.SECONDS).take(60).map { it + 1 }.computationToMainThread().subscribe({ increaseTime ->
                if (increaseTime == 1.toLong()) tv_obtain_code.isEnabled = false
                tv_obtain_code.text = String.format("重新发送(%1\$s)", 60 - increaseTime)
                if (increaseTime == 60.toLong()) {
                    tv_obtain_code.isEnabled = true
                    tv_obtain_code.text = "获取验证码"
                }
            })
            addDisposable(disposable)
            mActivity.hideLoading()
            UiUtils.showToast(context, "验证码已发送")
        })
        // A login event sends the user to whatever step LocalDataCache.loginStep names.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })
        // Any message from the view model, such as a failure, ends the loading state and is shown
        // as a toast.
        viewModel.messageLiveData.observe(this, Observer<String> {
            mActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    /**
     * 验证码验证结果回调监听器
     */
    private inner class CaptchaVerifyListener : TCaptchaVerifyListener {

        /**
         * Forwards a successful captcha result to the SMS request.
         */
        override fun onVerifyCallback(result: JSONObject?) {
            LogHelper.info("验证结果>>>${result?.toString()}")
            // A null result gives a null ret, which matches no branch. ret 0 passes the ticket and
            // randstr with the current phone text to sendSmsCode. -1001 shows the result's info
            // text. Any other value is only logged.
            val ret = result?.optInt("ret")
            when (ret) {
                0 -> {
                    val ticket = result?.optString("ticket")
                    val randomStr = result?.optString("randstr")
                    val phoneStr = et_login_phone.text.toString().trim()
                    viewModel.sendSmsCode(phoneStr, ticket, randomStr)
                }
                -1001 -> {
                    val info = result?.optString("info")
                    UiUtils.showToast(context, info)
                }
            }
        }

    }

    class Route : RouteRegister {
        override fun registerRoute(routeMap: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, CodeLoginFragment::class.java, "liudao://login/code")
            routeMap[routeMeta.path] = routeMeta
        }
    }
}
