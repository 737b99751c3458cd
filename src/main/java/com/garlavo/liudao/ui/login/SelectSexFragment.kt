/*
 * Lets the user pick one of two mutually exclusive options, with male preselected, and confirms
 * the choice in a dialog before acting on it. The male TextView's selected state is the only value
 * read on submit. Confirming male starts loading and calls refreshLoginInfo(1) on LoginViewModel,
 * and the observers in initView then end the loading and either advance the login flow or show a
 * toast. Confirming female navigates to the liveness route instead.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils

/**
 * 描述：选择性别
 */
class SelectSexFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.fragment_select_sex

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<View>(R.id.tv_sex_male).setOnClickListener(this)
        view!!.findViewById<View>(R.id.tv_sex_female).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
    }

    override fun initView() {
        // A success event moves to the screen chosen by the cached LocalDataCache.loginStep, not
        // by the event's payload.
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })
        // A view-model message ends the loading started on confirm and is shown as a toast.
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    /**
     * 初始化默认选中
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        // Male starts selected and submit starts enabled, so submitting without a tap confirms
        // male.
        view!!.findViewById<TextView>(R.id.tv_sex_male).isSelected = true
        view!!.findViewById<TextView>(R.id.tv_sex_female).isSelected = false
        view!!.findViewById<Button>(R.id.btn_submit).isEnabled = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each option selects itself and clears the other, so exactly one stays selected.
            R.id.tv_sex_male -> {
                view!!.findViewById<TextView>(R.id.tv_sex_male).isSelected = true
                view!!.findViewById<TextView>(R.id.tv_sex_female).isSelected = false
                view!!.findViewById<Button>(R.id.btn_submit).isEnabled = true
            }

            R.id.tv_sex_female -> {
                view!!.findViewById<TextView>(R.id.tv_sex_male).isSelected = false
                view!!.findViewById<TextView>(R.id.tv_sex_female).isSelected = true
                view!!.findViewById<Button>(R.id.btn_submit).isEnabled = true
            }

            R.id.btn_submit -> {
                // Only the male view is checked, and any state where it is not selected counts as
                // female.
                val selectMale = view!!.findViewById<TextView>(R.id.tv_sex_male).isSelected
                com.garlavo.liudao.widget.CommonAlertDialog(context)
                        .show2()
                        .setTitle(if (selectMale) "选择男性" else "选择女性")
                        .setMessage("选择性别后将无法修改")
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                            // The selection is read again when confirm is tapped instead of
                            // reusing selectMale from when the dialog opened.
                            if (view!!.findViewById<TextView>(R.id.tv_sex_male).isSelected) {
                                mActivity.showLoading()
                                // The loading shown here is hidden only by the eventLiveData or
                                // messageLiveData observer.
                                viewModel.refreshLoginInfo(1)
                            } else {
                                Router.getInstance()
                                        .buildRequest("liudao://face/liveness")
                                        .setCallback(FragmentRouter(this))
                                        .navigate()
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel))
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Route : RouteRegister {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT, SelectSexFragment::class.java, "liudao://select/sex").let {
                routes[it.path] = it
            }
        }
    }
}
