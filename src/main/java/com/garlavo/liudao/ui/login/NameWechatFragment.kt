/*
 * Login step screen where the user enters a nickname and a WeChat ID. Both text fields feed the
 * same enable rule for the submit button, with the locally cached sex deciding whether WeChat is
 * required. The nickname field also asks the view model to check availability on every change.
 * Submitting shows loading and sends both fields plus the hide flag to the view model. The event
 * or message observers then clear the loading, either navigating to the cached next step or
 * showing a toast.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils

class NameWechatFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    override fun dataObserver() {
        // The loading shown in onClick is cleared here on success and in the message observer
        // otherwise, so either outcome ends it.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            // 获取保存本地的当前需要进行的step
            val localStep = LocalDataCache.loginStep
            // 页面跳转
            LoginStepNavigator.navigateInFragment(localStep, mActivity, this)
        })
        // Safe call means no observer is attached if the status LiveData is null; status 1 shows
        // the taken text and any other value clears it.
        viewModel.getNicknameStatus()?.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tv_name_failure).text =
                if (it == 1) "昵称已被占用" else ""
        })
        viewModel.messageLiveData.observe(this, Observer { s ->
            mActivity.hideLoading()
            UiUtils.showToast(hostContext, s)
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<TextView>(R.id.tv_wechat_hide).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        // Read once; with sex 2 WeChat is required, with sex 1 it is optional.
        val sex = LocalDataCache.sex2
        (requireView().findViewById<EditText>(R.id.et_user_wechat)).hint =
            if (sex == 2) "微信号(必填)" else "微信号(选填)"

        // Runs on each nickname change, so a check request goes out per keystroke. Example: sex 2,
        // name "a", wechat empty gives a disabled submit button.
        RxTextView.textChanges(requireView().findViewById<EditText>(R.id.et_user_name)).subscribe {
            viewModel.checkNickname(it.toString())
            val wechat = requireView().findViewById<EditText>(R.id.et_user_wechat).text.toString().trim()
            requireView().findViewById<Button>(R.id.btn_submit).isEnabled =
                !it.isEmpty() && (sex == 1 || (wechat.isNotEmpty() && sex == 2))
            // The hide toggle is usable only once the trimmed nickname is non-empty.
            requireView().findViewById<TextView>(R.id.tv_wechat_hide).isEnabled = it.toString().trim().isNotEmpty()
        }
        // Repeats the same rule so editing either field re-evaluates the button.
        RxTextView.textChanges(requireView().findViewById<EditText>(R.id.et_user_wechat)).subscribe {
            val name = requireView().findViewById<EditText>(R.id.et_user_name).text.toString().trim()
            requireView().findViewById<Button>(R.id.btn_submit).isEnabled =
                name.isNotEmpty() && (sex == 1 || (it.isNotEmpty() && sex == 2))
            requireView().findViewById<TextView>(R.id.tv_wechat_hide).isEnabled = name.isNotEmpty()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_name_wechat
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                val name = requireView().findViewById<EditText>(R.id.et_user_name).text.toString().trim()
                val wechat = requireView().findViewById<EditText>(R.id.et_user_wechat).text.toString().trim()
                mActivity.showLoading()
                // The selected state of the hide toggle becomes flag 1, unselected becomes 0.
                viewModel.updateName(name, wechat, if (requireView().findViewById<TextView>(R.id.tv_wechat_hide).isSelected) 1 else 0)
            }
            R.id.tv_wechat_hide ->{
                requireView().findViewById<TextView>(R.id.tv_wechat_hide).isSelected = !requireView().findViewById<TextView>(R.id.tv_wechat_hide).isSelected
            }
            else -> {
            }
        }
    }

    class Route : RouteRegister {
        override fun registerRoute(extras: MutableMap<String, RouteMeta>) {
            // Keyed by its path, so another route with the same path would replace this entry in
            // the map.
            RouteMeta.of(RouteType.FRAGMENT, NameWechatFragment::class.java, "liudao://name/wechat").apply {
                extras[this.path] = this
            }
        }
    }
}
