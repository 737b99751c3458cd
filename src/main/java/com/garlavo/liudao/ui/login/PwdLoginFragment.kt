/*
 * Password login screen: it enables the login button only while both the phone and password fields
 * have text, sends the trimmed credentials to LoginViewModel, and reacts to the view model's
 * outputs. The no-argument initView registers observers for the success event, the bind state and
 * the messages. The Bundle version of initView points every clickable view at onClick. setupViews
 * wires the input checks and builds the agreement line with coloured, clickable spans. Each
 * observer hides the loading indicator that onClick shows before calling login. Route lets Router
 * open this fragment by its path.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.LoginFailureData
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.widget.CommonAlertDialog
import com.garlavo.liudao.widget.textview.PressableSpan
import com.garlavo.liudao.widget.textview.SpanTouchFixTextView
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class PwdLoginFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_pwd_login
    }

    override fun initView() {

        // The event payload is ignored: the next screen comes from LoginStepNavigator using the
        // step cached in LocalDataCache, so that cached value must be current when the event
        // arrives.
        viewModel.eventLiveData.observe(this, Observer { _ ->
            hostActivity.hideLoading()
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, hostActivity, this)
        })

        // If getBindState returns null, the safe call skips registration and no device-change
        // dialog can appear; the LoginFailureData payload is not read.
        viewModel.getBindState()?.observe(this, Observer<LoginFailureData> { _ ->
            hostActivity.hideLoading()

            // 获取设备不一致强制验证码登录
            CommonAlertDialog(hostContext).show2()
                    .setMessage("检测到您更换设备，需要验证码登录")
                    .setPositiveButton("验证码登录", View.OnClickListener {
                        // Same request as the tv_login_code branch in onClick, with the
                        // FragmentRouter's replace flag set to true.
                        Router.getInstance().buildRequest("liudao://login/code")
                                .callback(FragmentRouter(this).setReplace(true))
                                .navigate()
                    }).setNegativeButton(getString(R.string.cancel))
                    .setCanceledOnTouchOutside(true).show()
        })

        // Failure text from the view model is shown as a toast after the spinner is hidden.
        viewModel.messageLiveData.observe(this, Observer<String> { value ->
            hostActivity.hideLoading()

            UiUtils.showToast(hostContext, value)
        })

    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        // Back, login, QQ, WeChat and code-login clicks all go to this fragment's onClick, which
        // branches on the view id.
        requireView().findViewById<ImageView>(R.id.iv_title_back).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login_qq).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login_wechat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login_code).setOnClickListener(this)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)

        // RxBinding's textChanges emits the field's current text on subscribe, so combineLatest
        // produces a value at once and the button starts disabled while both fields are empty.
        val phoneObservable = RxTextView.textChanges(requireView().findViewById(R.id.et_login_phone))
        val passwordObservable = RxTextView.textChanges(requireView().findViewById(R.id.et_login_password))

        // Enable button when both editText is filled.
        Observable.combineLatest(phoneObservable, passwordObservable, LoginInputValidator)
                .subscribe { enable ->
                    run {
                        // Called on every keystroke in either field with the result of
                        // LoginInputValidator.
                        updateButton(enable)
                    }
                }

        // The span ranges below are hard-coded character offsets into this string: indices 8 to 13
        // are the first bracketed title, brackets included (end 14 is exclusive), 14 is the
        // joining character, and 15 to 20 are the second title (length 21). Editing the text means
        // editing those offsets.
        val detailContent = "登录即代表您同意《用户协议》和《隐私政策》"
        val spannable = SpannableStringBuilder(detailContent)
        // 协议文字颜色
        val foregroundColorSpan = ForegroundColorSpan(hostContext.resources.getColor(R.color.app_agreement_color))
        // CharacterStyle.wrap lets the same ForegroundColorSpan instance be applied again at the
        // second range.
        spannable.setSpan(
                // ForegroundColorSpan（前景色），BackgroundColorSpan（背景色），AbsoluteSizeSpan（绝对大小），RelativeSizeSpan（相对大小）
                CharacterStyle.wrap(foregroundColorSpan),
                8, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // 用户协议文字 可点击
        spannable.setSpan(object : PressableSpan(hostContext.resources.getColor(R.color.app_agreement_color), hostContext.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(view: View?) {
                // Inside the anonymous span, plain this is the span, so the fragment has to be
                // named explicitly for FragmentRouter.
                Router.getInstance().buildBundleRequest("liudao://web")
                        .putString("url", "https://h.app.example/#/article/page?id=13")
                        .callback(FragmentRouter(this@PwdLoginFragment))
                        .navigate()
            }
        }, 8, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // The end offset is taken from the string length, so this range always runs to the last
        // character.
        spannable.setSpan(
                CharacterStyle.wrap(foregroundColorSpan),
                15, detailContent.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        spannable.setSpan(object : PressableSpan(hostContext.resources.getColor(R.color.app_agreement_color), hostContext.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(view: View?) {
                Router.getInstance().buildBundleRequest("liudao://web")
                        .putString("url", "https://h.app.example/#/article/page?id=12")
                        .callback(FragmentRouter(this@PwdLoginFragment))
                        .navigate()
            }
        }, 15, detailContent.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val spanTv = requireView().findViewById<SpanTouchFixTextView>(R.id.tv_app_agreement)
        spanTv.text = spannable

        // Called after the spannable is assigned, on the same view as spanTv.
        requireView().findViewById<SpanTouchFixTextView>(R.id.tv_app_agreement).fixSpanTouch()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_login -> {
                // Both values are trimmed here, but the button check above only tests for
                // emptiness.
                val loginUsername = requireView().findViewById<EditText>(R.id.et_login_phone).text.toString().trim()
                val loginPassword = requireView().findViewById<EditText>(R.id.et_login_password).text.toString().trim()

                hostActivity?.showLoading()
                // The literal 3 is passed through as login's last argument; the result
                // arrives through eventLiveData, bindState or messageLiveData, each of which hides
                // the loading shown here.
                viewModel.login(null, loginUsername, null, loginPassword, null, null, 3)

            }

            R.id.iv_title_back -> goBack()

            R.id.tv_login_code -> {
                Router.getInstance().buildRequest("liudao://login/code")
                        .callback(FragmentRouter(this).setReplace(true))
                        .navigate()
            }

            R.id.tv_login_qq -> {
                // The QQ and WeChat buttons work only when the host is a LoginActivity; under any
                // other host the click does nothing.
                if (hostActivity is LoginActivity) {
                    (hostActivity as LoginActivity).loginQq()
                }
            }

            R.id.tv_login_wechat -> {
                if (hostActivity is LoginActivity) {
                    (hostActivity as LoginActivity).loginWechat()
                }
            }
        }
    }


    /**
     * A stateless combiner for combineLatest that turns the latest pair of field values into the
     * button's enabled flag.
     */
    private object LoginInputValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(account: CharSequence, password: CharSequence): Boolean {
            return isInputValid(account, password)
        }

        /**
         * Only checks for emptiness: whitespace-only input passes here, while onClick trims before
         * sending, so a blank-looking value can reach login as an empty string.
         */
        private fun isInputValid(account: CharSequence, password: CharSequence): Boolean {
            return account.isNotEmpty() && password.isNotEmpty()
        }
    }

    /**
     * The button is looked up again on each call rather than cached, so this needs the fragment's
     * view to exist.
     */
    private fun updateButton(enabled: Boolean) {
        val btnLogin = requireView().findViewById<Button>(R.id.btn_login)
        btnLogin.isEnabled = enabled
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Registers this fragment as a FRAGMENT route so it can be opened through Router by its path.
     */
    class Route : RouteRegister {
        override fun registerRoute(adder: MutableMap<String, RouteMeta>) {
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT,
                    PwdLoginFragment::class.java, "liudao://login/pwd")
            // Keyed by routeMeta.path, so another registration with the same path in the shared
            // map replaces this entry.
            adder[routeMeta.path] = routeMeta
        }
    }
}
