/*
 * Shows a form for city, app channel and description, and lets the user submit it for a channel
 * check. The submit button is enabled only when all three fields are non-empty. The city can be
 * filled in by a single AMap location fix, which starts only after fine-location permission is
 * granted. Router arguments, bound through the Param class, and later the check result from
 * LoginViewModel set checkEdit and checkStatus. These decide whether the form or the check image
 * shows and whether a non-cancelable dialog offers only logout. The location client lives in
 * fields from startLocation until onDestroyView.
 */
package com.garlavo.liudao.ui.login

import android.Manifest
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.isVisible
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.model.enums.LoginStepEnum
import com.garlavo.liudao.ui.LoginActivity
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.Router
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.StatusBarUtil
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog

import io.reactivex.Observable
import io.reactivex.functions.Function3

import kotlinx.android.synthetic.main.fragment_channel_check.*

class ChannelCheckFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener, AMapLocationListener {

    // A value of 0 shows the editable form (ll_channel_edit), and any other value shows
    // iv_check_image instead. It is set by bindParam and again by each non-null check result.
    @JvmField
    var checkEdit: Int = 0

    // A value of 2 makes showAuditFailedDialog open the blocking dialog.
    @JvmField
    var checkStatus: Int = 0

    @JvmField
    var checkImage: String? = null

    @JvmField
    var checkMsg: String? = null


    // The client and its option are created on each location request and released together in
    // onDestroyView.
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    override fun initView() {
        // Each result first clears the loading shown on submit. When auto_pass is 1, a
        // LoginActivity host moves to the COMPLETE_ALL step and any other host pops this fragment.
        // Any other non-null result updates state and visibility, and a null result only clears
        // the loading.
        viewModel.getChannelCheck()?.observe(this, Observer {
            mActivity.dismissLoading()
            if (it?.auto_pass == 1) {
                if (mActivity is LoginActivity) {
                    LoginStepNavigator.navigateInFragment(LoginStepEnum.COMPLETE_ALL, mActivity, this)
                } else {
                    pop()
                }
            } else if (it != null) {
                checkEdit = it.is_examine_data
                checkStatus = it.channel_examine
                ll_channel_edit.setVisible(checkEdit == 0)
                iv_check_image.setVisible(checkEdit != 0)
                // This runs only after the fields are updated, so the dialog check sees the new
                // checkStatus.
                showAuditFailedDialog()
            }
        })
        // Messages from the view model also end the loading that onClick started, then show as a
        // toast.
        viewModel.messageLiveData.observe(this, Observer {
            mActivity.dismissLoading()
            UiUtils.showToast(context, it)
        })
    }

    private fun showAuditFailedDialog() {
        // The image is loaded on every call, but the dialog opens only when checkStatus is 2.
        UiUtils.loadImageWithPlaceholder(context, iv_check_image, checkImage, R.drawable.list_item_place_photo)
        if (checkStatus == 2) {
            CommonAlertDialog(context).show2()
                    .setTitle("未通过审核")
                    .setMessage(checkMsg)
                    .setPositiveButton("好的", LogoutClickListener)
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .show()
        }
    }

    // The dialog has no cancel button and can't be dismissed by touch or back, so posting
    // "user_logout" on RxBus is the only way out of it.
    private object LogoutClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            RxBus.getInstance().post("user_logout")
        }
    }

    private fun requestLocationPermission() {
        // When permission is denied, an explanation dialog opens with a shortcut to the app's
        // permission settings. When it is granted, the button shows a progress label and one
        // location request starts.
        XXPermissions.with(mActivity).permission(Manifest.permission.ACCESS_FINE_LOCATION).request(object : OnPermission {
            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                AlertDialog(context).create()
                        .setTitle("温馨提示")
                        .setMessage("为了获取当前定位城市，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("带我去设置", object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                XXPermissions.gotoPermissionSettings(context)
                            }
                        }).show()
            }

            override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                btn_obtain_city.text = "定位中..."
                startLocation()
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The client is stopped before it is destroyed, so onLocationChanged, which writes to
        // views, is not called after they are gone.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        (view_header.layoutParams as LinearLayout.LayoutParams).height = statusBarHeight
        // inject fills the @JvmField arguments from the router, so it must run before checkEdit
        // picks which view is visible.
        Router.getInstance().inject(this)
        ll_channel_edit.setVisible(checkEdit == 0)
        iv_check_image.setVisible(checkEdit != 0)
        btn_obtain_city.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        // When the image is shown, the form is hidden and its validation is never wired up.
        if (iv_check_image.isVisible()) {
            showAuditFailedDialog()
        } else {
            // combineLatest emits only after every source has emitted. RxBinding's textChanges
            // emits the current text on subscribe, so the button state is set right away.
            Observable.combineLatest(RxTextView.textChanges(tv_user_city),
                    RxTextView.textChanges(et_app_channel),
                    RxTextView.textChanges(et_find_describe),
                    FilledChecker)
                    .subscribe { enable ->
                        btn_submit.isEnabled = enable
                    }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_channel_check
    }

    fun usesStatusBar(): Boolean {
        return true
    }

    // Values are trimmed before sending, while FilledChecker counts untrimmed text, so a field of
    // only spaces still enables submit.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_obtain_city -> {
                requestLocationPermission()
            }
            R.id.btn_submit -> {
                val city = tv_user_city.text.toString().trim()
                val channel = et_app_channel.text.toString().trim()
                val describe = et_find_describe.text.toString().trim()
                mActivity.showLoading()
                viewModel.checkChannel(city, channel, describe)
            }
        }
    }

    object FilledChecker : Function3<CharSequence, CharSequence, CharSequence, Boolean> {
        override fun apply(city: CharSequence, channel: CharSequence, describe: CharSequence): Boolean {
            // For example, city "Hangzhou", channel "" and describe "ads" give false, so the
            // button stays disabled.
            return city.isNotEmpty() && channel.isNotEmpty() && describe.isNotEmpty()
        }
    }

    // Each call builds a new client and option. It asks for one fix with an address so city and
    // district are filled, and it rejects mock locations.
    private fun startLocation() {
        locationClient = AMapLocationClient(context)
        locationClient?.setLocationListener(this)
        locationOption = AMapLocationClientOption()
        locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        locationOption?.isNeedAddress = true
        locationOption?.isOnceLocation = true
        locationOption?.isLocationCacheEnable = true
        locationOption?.isWifiActiveScan = true
        locationOption?.isMockEnable = false
        locationOption?.interval = 60 * 1000L
        locationClient?.setLocationOption(locationOption)
        locationClient?.startLocation()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // An errorCode of 0 marks success in AMap. Failures are only logged, and the button keeps
        // its progress label.
        if (amapLocation != null && amapLocation.errorCode == 0) {
            LogHelper.debug("AmapSuccess>>>" + amapLocation.toString())
            // The parts are joined without a separator, so city "Hangzhou" and district "Xihu"
            // give "HangzhouXihu". Setting the text also feeds the combineLatest check.
            val location = amapLocation.city + amapLocation.district
            btn_obtain_city.setVisible(false)
            tv_user_city.setVisible(true)
            tv_user_city.text = location
        } else {
            LogHelper.error("AmapError>>>location Error, ErrCode:"
                    + amapLocation?.errorCode + ", errInfo:"
                    + amapLocation?.errorInfo)
        }
    }

}

/** Copies the router arguments into the fragment's fields; looked up by the router through its class name. */
open class `ChannelCheckFragment$Param` : ParamBinder {
    override fun bindParam(target: Any?) {
        // The cast and the !! throw if the target is another type or has no arguments. A missing
        // int key reads as 0, which means checkEdit 0 and the form is shown.
        val fragment = target as ChannelCheckFragment
        val arguments = fragment.arguments!!
        fragment.checkEdit = arguments.getInt("check_edit")
        fragment.checkStatus = arguments.getInt("check_status")
        fragment.checkImage = arguments.getString("check_image")
        fragment.checkMsg = arguments.getString("check_msg")
    }
}

/** Registers the fragment's route; looked up by the router through its class name. */
open class `ChannelCheckFragment$Route` : RouteRegister {
    override fun registerRoute(map: MutableMap<String, RouteMeta>) {
        val meta = RouteMeta.build(RouteType.FRAGMENT, ChannelCheckFragment::class.java, "liudao://channel/check")
        // The route is stored under its path string, so registering the same path again replaces
        // the earlier meta.
        map[meta.path] = meta
    }
}
