/*
 * Drives a screen that binds a phone number with an SMS check code, or changes the bound number
 * when the business_type argument is 1. Arguments are read in viewCreate; once the enter animation
 * ends, the submit button is enabled only while both the phone and code fields are non-empty.
 * Clicks validate input, show loading and pass requests to BindPhoneViewModel. Its check-code,
 * bind and error results reach the observers registered in onPresenterReady, which dismiss the
 * loading indicator. A sent code starts a 60-second countdown on the obtain-code label, and views
 * are looked up through a cache that is cleared with the view.
 */
package com.garlavo.liudao.ui.person

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.InitialValueObservable
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ViewIds
import com.garlavo.liudao.base.DataCallback
import com.garlavo.liudao.base.MVVMFragment
import com.garlavo.liudao.base.RxSchedulers
import com.garlavo.liudao.ui.login.LoginHelper
import com.garlavo.liudao.ui.web.WebViewFragment
import com.renvafen.utils.ToastUtils
import com.renvafen.utils.ValidateUtils
import com.renvafen.widget.AppTitleBar
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Description: 绑定手机号页面
 */
class BindPhoneFragment : MVVMFragment(), View.OnClickListener {
    companion object {
        /**
         * The Bundle must contain business_type, and may contain open_id and wechat_code, because
         * viewCreate reads all three from arguments.
         */
        fun newInstance(args: Bundle): BindPhoneFragment {
            return BindPhoneFragment().apply { arguments = args }
        }
    }

    /**
     * 0 means first binding during login and 1 means changing the number; it picks the title, the
     * submit request and what happens after success.
     */
    private var businessType: Int = 0
    /**
     * A non-null value makes the login request use type 5 instead of 4.
     */
    private var openId: String? = null
    private var wechatCode: String? = null

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        val titleBar: AppTitleBar = findCachedView(ViewIds.id.title_bar) as AppTitleBar
        titleBar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        // arguments!! throws if the fragment was created without a Bundle, so instances should
        // come from newInstance.
        businessType = arguments!!.getInt("business_type")
        openId = arguments!!.getString("open_id")
        wechatCode = arguments!!.getString("wechat_code")
        if (businessType == 1) {
            titleBar.setTitle("修改手机号")
        }

        (findCachedView(ViewIds.id.tv_obtain_code) as TextView).setOnClickListener(this)
        (findCachedView(ViewIds.id.tv_user_agreement) as TextView).setOnClickListener(this)
        (findCachedView(ViewIds.id.btn_submit) as Button).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_phone
    }

    override fun createPresenter(): BindPhoneViewModel = BindPhoneViewModel(context)

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // textChanges emits the current text as soon as it is subscribed, so the button state is
        // set right away, before any typing.
        val userPhone: InitialValueObservable<CharSequence> =
            RxTextView.textChanges(findCachedView(ViewIds.id.et_user_phone) as EditText)
        val checkCode: InitialValueObservable<CharSequence> =
            RxTextView.textChanges(findCachedView(ViewIds.id.et_check_code) as EditText)
        // combineLatest waits until both fields have emitted and then re-evaluates on every
        // change, for example disabling the button as soon as the code field is cleared.
        Observable.combineLatest(userPhone, checkCode, FormFilledCombiner)
            .subscribe(object : Consumer<Any> {
                override fun accept(t: Any) {
                    setSubmitEnabled(t as Boolean)
                }

                fun setSubmitEnabled(enabled: Boolean) {
                    (findCachedView(ViewIds.id.btn_submit) as Button).isEnabled = enabled
                }
            })
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // Runs after a code has been sent; the label is disabled first so it cannot be tapped
        // again during the countdown.
        observe((presenter as BindPhoneViewModel?)?.getCheckCodeData(), object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                (findCachedView(ViewIds.id.tv_obtain_code) as TextView).isEnabled = false
                // 60 秒倒计时后才能重新获取验证码
                val countDisposable =
                    Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(60).map(CounterIncrementFunction).compose(
                            RxSchedulers.applySchedulers()
                        )
                        .subscribe {
                            // interval emits 0 to 59 and the +1 map turns that into 1 to 60; at
                            // the first tick the label is selected and reads 重新发送(59).
                            if (it.toInt() == 1) {
                                (findCachedView(ViewIds.id.tv_obtain_code) as TextView).isSelected = true
                            }
                            (findCachedView(ViewIds.id.tv_obtain_code) as TextView).text =
                                String.format("重新发送(%1\$s)", 60 - it)
                            // The last tick briefly shows 重新发送(0) and then restores the enabled,
                            // unselected 获取验证码 label.
                            if (it.toInt() == 60) {
                                (findCachedView(ViewIds.id.tv_obtain_code) as TextView).isEnabled = true
                                (findCachedView(ViewIds.id.tv_obtain_code) as TextView).isSelected = false
                                (findCachedView(ViewIds.id.tv_obtain_code) as TextView).text = "获取验证码"
                            }
                        }
                // Registering the disposable lets the base class stop the countdown together with
                // the fragment's other subscriptions.
                addDisposable(countDisposable)
                mActivity.dismissLoading()
                ToastUtils.show(context, "验证码已发送")
            }
        })
        observe((presenter as BindPhoneViewModel?)?.bindPhoneData, object : DataCallback<Any> {
            override fun onChanged(data: Any?) {
                mActivity.dismissLoading()
                // When binding during login, the next screen is chosen from
                // LocalDataCache.loginStep; when changing the number, the result is a toast and
                // the fragment is popped.
                if (businessType == 0) {
                    LoginHelper.navigateByStep(LocalDataCache.loginStep, mActivity, this@BindPhoneFragment)
                } else {
                    ToastUtils.show(context, "手机号改绑成功")
                    pop()
                }
            }
        })

        // Every failed request ends here, so loading is always dismissed and the message text is
        // shown as a toast.
        observe((presenter as BindPhoneViewModel?)?.errorData, object : DataCallback<String> {
            override fun onChanged(data: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, data)
            }
        })
    }

    private fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Lazily created, and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * getOrPut calls findViewById on the first lookup, and again whenever the cached value is null
     * because the view was not found.
     */
    @Suppress("UNCHECKED_CAST")
    private fun findCachedView(resId: Int): View? {
        if(viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(resId, {view?.findViewById(resId)})
    }

    /**
     * Clearing the cache stops later calls from returning views of a destroyed layout; the next
     * lookup finds the views of the new layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Each branch dispatches on one of the three views registered in viewCreate.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_obtain_code                -> {
                val phoneNum: String = (findCachedView(ViewIds.id.et_user_phone) as EditText).text.toString().trim()
                // The empty check comes first so that blank input gets its own message before the
                // format check by ValidateUtils.isMobile.
                if (phoneNum.isEmpty()) {
                    ToastUtils.show(context, "请输入手机号码")
                    return
                }

                if (!ValidateUtils.isMobile(phoneNum)) {
                    ToastUtils.show(context, "请输入正确的手机号")
                    return
                }

                // Loading is dismissed by either the check-code observer or the error observer.
                mActivity.showLoading()
                (presenter as BindPhoneViewModel?)?.obtainCode(phoneNum)
            }
            R.id.tv_user_agreement -> {
                val args = Bundle()
                args.putString("url", "https://h.app.example/#/article/user-agreement")
                start(WebViewFragment.newInstance(args))
            }
            R.id.btn_submit                    -> {
                val phoneNum: String = (findCachedView(ViewIds.id.et_user_phone) as EditText).text.toString().trim()
                val checkCode: String = (findCachedView(ViewIds.id.et_check_code) as EditText).text.toString().trim()
                // Submit does no format check of its own here; it is only reachable after
                // FormFilledCombiner has enabled the button, so both fields are known to be
                // non-empty.
                mActivity.showLoading()
                // The final login argument is 4 without an openId and 5 with one.
                if (businessType == 0) {
                    (presenter as BindPhoneViewModel?)?.login(null, phoneNum, checkCode, null, openId, wechatCode, if (openId == null) 4 else 5)
                } else {
                    (presenter as BindPhoneViewModel?)?.changeBindPhone(phoneNum, checkCode)
                }
            }
        }
    }
}
