/*
 * Drives a password-reset screen. The user types a phone number, passes a captcha to request an
 * SMS code, then submits that code with a new password. setupViews sends clicks to onClick,
 * initData enables the submit button only while all three fields are non-empty, and initView
 * reacts to the view model's SMS, success and message streams. A captcha pass calls
 * viewModel.sendSmsCode, and its result starts a 60-second resend countdown on the obtain-code
 * label. Nearly every method first asks PatchProxy whether the ChangeQuickRedirect handles the
 * call, and returns early if it does.
 */
package com.garlavo.liudao.ui.person

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.computationToMainThread
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.RegexUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.utils.LogHelper
import com.renvafen.widget.AppTitleBar
import com.garlavo.liudao.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.captchasdk.TCaptchaDialog
import com.tencent.captchasdk.TCaptchaVerifyListener
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class ForgetPwdFragment : LifecycleFragment<AuthViewModel>(), View.OnClickListener {

    /**
     * Handles the captcha result. It is an inner class so it can reach viewModel and the
     * fragment's view. The phone number is read again from the field when the callback fires, so
     * edits made while the dialog is open are what gets sent.
     */
    private inner class CaptchaVerifyCallback : TCaptchaVerifyListener { override fun onVerifyCallback(obj: JSONObject?) { if (PatchProxy.proxy(arrayOf<Any?>(obj), this, changeQuickRedirect, false, 6150, arrayOf<Class<*>>(JSONObject::class.java), Void.TYPE).isSupported) { return }; LogHelper.info("验证结果>>>" + obj?.toString())
            val ret: Int? = obj?.optInt("ret")
            // A ret of 0 sends the SMS request with the captcha's ticket and randstr. A ret of
            // -1001 shows the returned info text. A null obj or any other ret does nothing.
            if (ret != null && ret == 0) {
                val ticket = obj!!.optString("ticket")
                val randStr = obj.optString("randstr")
                viewModel.sendSmsCode(view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim(), ticket, randStr)
            } else if (ret != null && ret == -1001) {
                val msg = obj!!.optString("info")
                UiUtils.showToast(mContext, msg)
            }
        }

    }

    /**
     * Maps the interval's 0-based ticks to 1-based counts: apply delegates to increment, which
     * returns t + 1. For example, tick 0 becomes 1 and tick 59 becomes 60.
     */
    object IncrementMapper : Function<Long, Long> { @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null; override fun apply(t: Long): Long { val result = PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 6157, arrayOf<Class<*>>(Any::class.java), Any::class.java); if (result.isSupported) { return result.result as Long }; return increment(t) }; fun increment(t: Long): Long { val result = PatchProxy.proxy(arrayOf<Any?>(t), this, changeQuickRedirect, false, 6158, arrayOf<Class<*>>(Long::class.javaObjectType), Long::class.java); if (result.isSupported) { return (result.result as Long) }; return t + 1 } }

    override fun getLayoutId(): Int { return R.layout.fragment_forget_pwd }

    override fun onClick(v: View) { if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 6142, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) { return }; when(v.id) {
        // The selected state of the eye icon tracks whether the password is shown. Selected means
        // plain text, and unselected means masked password input.
        R.id.iv_input_visible -> { if (view!!.findViewById<ImageView>(R.id.iv_input_visible).isSelected) {
            view!!.findViewById<ImageView>(R.id.iv_input_visible).isSelected = false
            view!!.findViewById<EditText>(R.id.et_new_password).inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        } else { view!!.findViewById<ImageView>(R.id.iv_input_visible).isSelected = true
            view!!.findViewById<EditText>(R.id.et_new_password).inputType = (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        }

            // Changing inputType can move the cursor, so this puts it back at the end of the
            // existing text.
            view!!.findViewById<EditText>(R.id.et_new_password).setSelection(view!!.findViewById<EditText>(R.id.et_new_password).text.length) }

        R.id.tv_obtain_code -> { val phone = view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()

            // Checks run in order: an empty phone, then a malformed phone, each stop with a toast.
            // Only a valid number opens the captcha. Screen density is reset before the dialog is
            // built so the dialog is not laid out with the app's design-size scaling.
            if (phone.isEmpty()) { UiUtils.showToast(mContext, "请填写您的手机号码") } else if (!RegexUtils.isPhoneNumber(phone)) { UiUtils.showToast(mContext, "请填写正确手机号码") } else { ScreenAdapter.resetDensity(mActivity)
                val captchaDialog = TCaptchaDialog(mContext, "YOUR_CAPTCHA_APP_ID", CaptchaVerifyCallback(), null)
                captchaDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {

                    override fun onDismiss(dialog: DialogInterface?) {
                        if (PatchProxy.proxy(arrayOf<Any?>(dialog), this, changeQuickRedirect, false, 6159, arrayOf<Class<*>>(DialogInterface::class.java), Void.TYPE).isSupported) {
                            return
                        }
                        // Restores the 750x1334 design-size scaling that was removed before the
                        // dialog was shown.
                        ScreenAdapter.setDesignSize(mActivity, 750, 1334)
                        // Removes the listener after the first dismissal, so the scaling is
                        // restored only once per dialog.
                        captchaDialog.setOnDismissListener(null)
                    }
                })
                captchaDialog.show()
            } }

        // Nothing is validated here. The button can only be clicked once initData has enabled it,
        // which needs all three fields to be non-empty. The loading indicator is hidden later by
        // the success or message observers in initView.
        R.id.btn_submit -> { val phone = view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
            val code = view!!.findViewById<EditText>(R.id.et_check_code).text.toString().trim()
            val password = view!!.findViewById<EditText>(R.id.et_new_password).text.toString().trim()
            mActivity.showLoading()
            viewModel.resetPassword(phone, code, password) }

        else -> { } }
    }

    override fun setupViews(savedInstanceState: Bundle?) { if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 6140, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) { return }
        setStatusBarColor(R.color.title_bar_color)
        // The title bar's left area works as a back button.
        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, 6164, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                    return
                }
                goBack()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_obtain_code).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_input_visible).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btn_submit).setOnClickListener(this) }

    override fun initData(savedInstanceState: Bundle?) { if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 6141, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) { return }; super.initData(savedInstanceState)
        val phoneChanges = RxTextView.textChanges(view!!.findViewById<EditText>(R.id.et_user_phone))
        val obtainCodeChanges = RxTextView.textChanges(view!!.findViewById<EditText>(R.id.et_check_code))
        val passwordChanges = RxTextView.textChanges(view!!.findViewById<EditText>(R.id.et_new_password))
        // textChanges emits each field's current text on subscribe, so combineLatest produces a
        // first value at once and the submit button starts in the right state. After that, every
        // keystroke in any field recomputes it.
        Observable.combineLatest(phoneChanges, obtainCodeChanges, passwordChanges, Function3<CharSequence, CharSequence, CharSequence, Boolean> { phone, obtainCode, password ->
            val applyResult = PatchProxy.proxy(arrayOf<Any?>(phone, obtainCode, password), this, changeQuickRedirect, false, 6160, arrayOf<Class<*>>(Any::class.java, Any::class.java, Any::class.java), Any::class.java)
            if (applyResult.isSupported) {
                return@Function3 (applyResult.result as Boolean)
            }
            val checkResult = PatchProxy.proxy(arrayOf<Any?>(phone, obtainCode, password), this, changeQuickRedirect, false, 6161, arrayOf<Class<*>>(CharSequence::class.java, CharSequence::class.java, CharSequence::class.java), Boolean::class.java)
            if (checkResult.isSupported) {
                return@Function3 (checkResult.result as Boolean)
            }

            // Side effect: the obtain-code label is selected only when the untrimmed phone text is
            // exactly 11 characters long.
            view!!.findViewById<TextView>(R.id.tv_obtain_code).isSelected = phone.length == 11
            phone.isNotEmpty() && obtainCode.isNotEmpty() && password.isNotEmpty()

        }).subscribe(object : io.reactivex.functions.Consumer<Boolean> {
            override fun accept(enable: Boolean?) {
                if (PatchProxy.proxy(arrayOf<Any?>(enable), this, changeQuickRedirect, false, 6162, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
                    return
                }
                if (PatchProxy.proxy(arrayOf<Any?>(enable), this, changeQuickRedirect, false, 6163, arrayOf<Class<*>>(Boolean::class.javaObjectType), Void.TYPE).isSupported) {
                    return
                }
                // Applies the combined non-empty result to the submit button.
                view!!.findViewById<Button>(R.id.btn_submit).isEnabled = enable!!
            }
        })
    }

    override fun initView() { if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 6143, arrayOf<Class<*>>(), Void.TYPE).isSupported) { return }
        // Any emission on smsCodeResult counts as a sent code and starts the resend countdown.
        viewModel.smsCodeResult.observe(this, android.arch.lifecycle.Observer {
            if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 6152, arrayOf<Class<*>>(java.lang.Object::class.java), Void.TYPE).isSupported) {
                return@Observer
            }
            // count from 1 to 60, one step per second
            val disposable = Observable.interval(0, 1, TimeUnit.SECONDS).take(60).map(IncrementMapper).computationToMainThread().subscribe(object : io.reactivex.functions.Consumer<Long> {

                override fun accept(n: Long?) {
                    if (PatchProxy.proxy(arrayOf<Any?>(n), this, changeQuickRedirect, false, 6153, arrayOf<Class<*>>(Any::class.java), Void.TYPE).isSupported) {
                        return
                    }
                    if (PatchProxy.proxy(arrayOf<Any?>(n), this, changeQuickRedirect, false, 6154, arrayOf<Class<*>>(Long::class.javaObjectType), Void.TYPE).isSupported) {
                        return
                    }
                    // The first tick disables the label so a new code cannot be requested during
                    // the countdown.
                    if (n == 1L) {
                        view!!.findViewById<TextView>(R.id.tv_obtain_code).isEnabled =
                                false
                    }
                    // Shows the seconds remaining as 60 - n. For example, n = 1 shows 59 and n =
                    // 60 briefly shows 0.
                    view!!.findViewById<TextView>(R.id.tv_obtain_code).text =
                            String.format("重新发送(%1\$s)", 60 - n!!)
                    // The last tick re-enables the label and restores its original text.
                    if (n == 60L) {
                        view!!.findViewById<TextView>(R.id.tv_obtain_code).isEnabled = true
                        view!!.findViewById<TextView>(R.id.tv_obtain_code).text = "获取验证码"
                    }
                }

            })
            // Hands the subscription to addDisposable so it is tracked together with the
            // fragment's other subscriptions.
            addDisposable(disposable)
            mActivity.hideLoading()
            UiUtils.showToast(mContext, "验证码已发送") })
        // Any emission on eventLiveData is treated as a successful reset: hide loading, toast, and
        // leave the screen.
        viewModel.eventLiveData.observe(this, android.arch.lifecycle.Observer {
            if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 6155, arrayOf<Class<*>>(java.lang.Object::class.java), Void.TYPE).isSupported) {
                return@Observer
            }
            mActivity.hideLoading()
            UiUtils.showToast(mContext, "重置成功")
            goBack() })
        // Shows the view model's message text as a toast, after hiding any loading indicator left
        // from a request.
        viewModel.messageLiveData.observe(this, android.arch.lifecycle.Observer {
            if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 6156, arrayOf<Class<*>>(java.lang.Object::class.java), Void.TYPE).isSupported) {
                return@Observer
            }
            mActivity.hideLoading()
            UiUtils.showToast(mContext, it)
        })
    }

    override fun onDestroyView() { if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 6149, arrayOf<Class<*>>(), Void.TYPE).isSupported) { return }; super.onDestroyView() }

    /**
     * Shared by the fragment's own methods. While it is null, every PatchProxy check falls through
     * to the normal code.
     */
    companion object { @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null }

    /**
     * Registers this fragment with the router as a FRAGMENT route.
     */
    class Route : RouteRegistry { companion object { @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null }

        /**
         * Stores the route metadata in the map under its own path, so a second registration of the
         * same path replaces the first.
         */
        override fun registerRoute(map: MutableMap<String, RouteMeta>) { if (PatchProxy.proxy(arrayOf<Any?>(map), this, changeQuickRedirect, false, 6151, arrayOf<Class<*>>(MutableMap::class.java), Void.TYPE).isSupported) { return }; RouteMeta.of(RouteType.FRAGMENT, ForgetPwdFragment::class.java, "liudao://password/forget").let { map.put(it.path, it) } }

    }

}
