package com.garlavo.liudao.ui.person

import android.os.Bundle
import android.text.InputType
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.fragment_change_pwd.*

/**
 * 修改、初始化密码
 */
class ChangePwdFragment : LifecycleFragment<ChangePasswordViewModel>(), View.OnClickListener {
    override fun initView() {
        // A success event closes the loading shown on submit, confirms with a toast and leaves the
        // screen; the emitted value is not used.
        viewModel.eventLiveData.observe(this, { pwd ->
            hostActivity.dismissLoading()
            UiUtils.showToast(hostContext, "设置成功")
            popBack()
        })

        // A message, such as a failure, only hides the loading and shows the text, so the user
        // stays on the form and can retry.
        viewModel.messageLiveData.observe(this, { msg ->
            hostActivity.dismissLoading()
            UiUtils.showToast(hostContext, msg)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_input_visible -> {
                // The icon's selected state records whether the password is currently shown, so a
                // tap flips both the flag and the input type together.
                if (iv_input_visible.isSelected) {
                    iv_input_visible.isSelected = false
                    et_login_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    iv_input_visible.isSelected = true
                    et_login_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }

                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                et_login_password.setSelection(et_login_password.text.length)
            }

            R.id.iv_input_visible2 -> {
                if (iv_input_visible2.isSelected) {
                    iv_input_visible2.isSelected = false
                    et_new_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    iv_input_visible2.isSelected = true
                    et_new_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }

                et_new_password.setSelection(et_new_password.text.length)
            }

            R.id.btn_submit -> {
                // This is the same check that picked the visible layout in initViews: with an
                // existing password both the old and new fields are sent, otherwise only the new
                // one with null as the old password.
                if (LocalDataCache.userInfoTable.has_password == 1) {
                    val oldPwd = et_old_password.text.toString().trim()
                    val newPwd = et_new_password.text.toString().trim()

                    hostActivity.showLoading()
                    viewModel.changePassword(oldPwd, newPwd)
                } else {
                    val newPwd = et_login_password.text.toString().trim()

                    hostActivity.showLoading()
                    viewModel.changePassword(null, newPwd)
                }
            }

            R.id.tv_forget_pwd -> {
                Router.getInstance()
                        .buildRequest("liudao://password/forget")
                        .setCallback(FragmentRouter(this))
                        .navigate()
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popBack()
            }
        })

        iv_input_visible.setOnClickListener(this)
        iv_input_visible2.setOnClickListener(this)
        tv_forget_pwd.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

        // Drives the submit button in set mode: 7 characters disable it and 8 enable it. This
        // subscription and the one in initData both write btn_submit.isEnabled whichever layout is
        // visible.
        RxTextView.textChanges(et_login_password)
                .subscribe {
                    updateSubmitEnabled(it)
                }

        val hasPwd = LocalDataCache.userInfoTable.has_password
        // Exactly one of the two layouts is shown, and any value other than 1, including 0, counts
        // as having no password yet.
        ll_set_password.setVisible(hasPwd != 1)
        ll_change_password.setVisible(hasPwd == 1)
    }

    private fun updateSubmitEnabled(s: CharSequence) {
        btn_submit.isEnabled = s.length >= 8
    }

    override fun getLayoutId() = R.layout.fragment_change_pwd

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        val oldPwdObservable = RxTextView.textChanges(et_old_password)
        val newPwdObservable = RxTextView.textChanges(et_new_password)
        // combineLatest emits only once both fields have emitted, which happens at once because
        // textChanges sends the current text on subscription, and then re-checks after every edit
        // to either field.
        Observable.combineLatest(oldPwdObservable, newPwdObservable, PasswordLengthChecker)
                .subscribe {
                    setSubmitEnabled(it)
                }
    }

    private fun setSubmitEnabled(enable: Boolean) {
        btn_submit.isEnabled = enable
    }

    object PasswordLengthChecker : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(pwd: CharSequence, pwd2: CharSequence): Boolean {
            // Both lengths are counted on the untrimmed text: an old password "abc12345" (8) with
            // a new one "abc1234" (7) gives false.
            return pwd.length >= 8 && pwd2.length >= 8
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open class Route : RouteRegistry {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            // The map is keyed by the route path, so a later registration under the same path
            // would replace this entry.
            val meta = RouteMeta.of(RouteType.FRAGMENT, ChangePwdFragment::class.java, "liudao://password/change")
            routes[meta.path] = meta
        }
    }
}
