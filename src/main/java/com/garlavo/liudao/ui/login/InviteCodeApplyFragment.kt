/*
 * Drives an invite-code application form: four text fields are combined with RxJava so the submit
 * button is enabled only while all four hold text. Submitting trims five fields and hands them to
 * the view model with a loading indicator shown. The view model answers through one of two
 * LiveData streams, and each one hides the loading indicator. The event stream opens a dialog that
 * then navigates onward, and the message stream shows a toast. The city field is filled by a
 * one-shot AMap location fix, which runs only after the fine-location permission is granted and is
 * released when the view is destroyed.
 */
package com.garlavo.liudao.ui.login

import android.Manifest
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.LogHelper
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function4
import kotlinx.android.synthetic.main.fragment_invite_code_apply.*

class InviteCodeApplyFragment : LifecycleFragment<LoginViewModel>(), View.OnClickListener, AMapLocationListener {

    // Stays null until permission is granted and setupLocationClient runs, and is cleared again in
    // onDestroyView, so every use goes through a safe call.
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        btn_obtain_city.setOnClickListener(this@InviteCodeApplyFragment)
        btn_submit.setOnClickListener(this@InviteCodeApplyFragment)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        // RxBinding's textChanges emits the current text on subscription, so combineLatest fires
        // at once and the button starts disabled while the fields are empty. The recommender phone
        // field is not observed, so it is optional for submission.
        val userCityObservable = RxTextView.textChanges(tv_user_city)
        val userChannelObservable = RxTextView.textChanges(et_app_channel)
        val userWeChatObservable = RxTextView.textChanges(et_user_wechat)
        val findDescribeObservable = RxTextView.textChanges(et_find_describe)
        val formObservable = Observable.combineLatest(
                userCityObservable,
                userChannelObservable,
                userWeChatObservable,
                findDescribeObservable,
                FormValidator
        )
        // The combined value arrives as Any because of the Consumer type and is cast back to the
        // Boolean that FormValidator produces.
        formObservable.subscribe(object : Consumer<Any> {
            override fun accept(value: Any) {
                updateSubmitButton(value as Boolean)
            }

            private fun updateSubmitButton(isValid: Boolean) {
                btn_submit.isEnabled = isValid
            }
        })
    }

    // Checks only for non-empty raw text, without trimming. A field holding "  " passes here, but
    // onClick trims it to "" before sending.
    object FormValidator : Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean> {
        override fun apply(userCity: CharSequence, appChannel: CharSequence, userWeChat: CharSequence, findDescribe: CharSequence): Boolean {
            return isFormValid(userCity, appChannel, userWeChat, findDescribe)
        }

        private fun isFormValid(userCity: CharSequence, appChannel: CharSequence, userWeChat: CharSequence, findDescribe: CharSequence): Boolean {
            return userCity.isNotEmpty() &&
                    appChannel.isNotEmpty() &&
                    userWeChat.isNotEmpty() &&
                    findDescribe.isNotEmpty()
        }
    }

    override fun dataObserver() {
        // The posted event value is not read. Its arrival only signals that the apply request
        // finished.
        viewModel.eventLiveData.observe(this, object : Observer<Any?> {
            override fun onChanged(value: Any?) {
                mActivity.hideLoading()
                // The dialog text comes from LocalDataCache.applyInviteEntity rather than the event
                // value. A missing entity or tips_msg shows an empty message.
                val applyInviteResult = LocalDataCache.applyInviteEntity
                val alertDialog = CommonAlertDialog(context).show2().setTitle("申请已提交")
                val tipsMsg = applyInviteResult?.tips_msg ?: ""
                alertDialog.setMessage(tipsMsg)
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                            // Confirm moves to whichever step LocalDataCache.getLoginStep reports at
                            // click time, not a fixed screen.
                            LoginStepNavigator.navigateInFragment(
                                    LocalDataCache.loginStep,
                                    mActivity,
                                    this@InviteCodeApplyFragment
                            )
                        })
                        .setCanceledOnTouchOutside(true)
                        .show()
            }
        })
        // Receives text for a toast, which is how failures and other messages reach the user, and
        // also ends the loading state started in onClick.
        viewModel.messageLiveData.observe(this, object : Observer<String?> {
            override fun onChanged(value: String?) {
                val message = value as String
                mActivity.hideLoading()
                UiUtils.showToast(context, message)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invite_code_apply
    }

    // The city-location button only starts the permission flow. The submit button is reachable
    // only when FormValidator passed.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_obtain_city -> { // 点击定位
                requestLocationPermission()
            }
            R.id.btn_submit -> {
                // Every value is trimmed before sending, and the recommender phone is sent even
                // when it is empty.
                val userCity = tv_user_city.text.toString().trim()
                val appChannel = et_app_channel.text.toString().trim()
                val userWechat = et_user_wechat.text.toString().trim()
                val phoneNumber = et_recommend_person.text.toString().trim()
                val findDescribe = et_find_describe.text.toString().trim()
                // The loading indicator stays up until one of the two observers in dataObserver
                // calls hideLoading.
                mActivity.showLoading()
                viewModel.applyInvite(
                        userCity,
                        appChannel,
                        userWechat,
                        phoneNumber,
                        findDescribe
                )
            }
        }
    }

    // 请求定位权限
    private fun requestLocationPermission() {
        // The only permission requested is ACCESS_FINE_LOCATION. A grant starts locating at once,
        // and a denial explains how to enable the permission in system settings.
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(object : OnPermission {
                    // The button label changes to a progress text. Once a fix succeeds,
                    // onLocationChanged hides the button and shows the city text instead.
                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                        btn_obtain_city.text = "定位中..."
                        setupLocationClient()
                    }

                    // 如果被拒绝了，怎么给用户提示或者做兼容操作
                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                        AlertDialog(context).create()
                                .setTitle("温馨提示")
                                .setMessage("为了获取当前定位城市，请准允我们使用此项权限。可在-设置-应用-" +
                                        getString(R.string.app_name) + "-权限进行开启!")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置", View.OnClickListener {
                                    // Opens the system permission settings. Nothing re-checks the
                                    // permission on return, so the user must tap the location
                                    // button again.
                                    XXPermissions.gotoPermissionSettings(context)
                                }).show()
                    }
                })
    }

    // 开始定位
    private fun setupLocationClient() {
        // A new client is built on every grant, with this fragment as its listener, so results
        // arrive in onLocationChanged.
        locationClient = AMapLocationClient(context)
        locationClient?.setLocationListener(this)
        locationOption = AMapLocationClientOption()
        locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving // 节能模式
        locationOption?.isNeedAddress = true // 设置是否返回地址信息
        // With one-shot mode set, the client delivers a single result, and the interval below has
        // no effect on that fix.
        locationOption?.isOnceLocation = true // 设置是否只定位一次
        locationOption?.isLocationCacheEnable = true //设置是否开启缓存
        locationOption?.isWifiActiveScan = true // 设置是否强制刷新WIFI
        locationOption?.isMockEnable = false // 不允许模拟位置
        locationOption?.interval = (1000 * 60).toLong() // 间隔时间1分钟
        locationClient?.setLocationOption(locationOption)
        locationClient?.startLocation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The client is stopped and destroyed with the view because its callback writes to views
        // that no longer exist after this point.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    // 定位回调方法
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // An errorCode of 0 marks a successful fix. A null location or any other code is only
        // logged, which leaves the button visible so the user can retry.
        if (null != aMapLocation && aMapLocation.errorCode == 0) {
            //可在其中解析amapLocation获取相应内容。
            LogHelper.debug("AmapSuccess>>>" + aMapLocation.toString())
            val city = aMapLocation.city
            val district = aMapLocation.district
            btn_obtain_city.setVisible(false)
            tv_user_city.setVisible(true)
            // The city and district are joined with no separator, for example "杭州市" + "西湖区" gives
            // "杭州市西湖区". Setting this text emits through textChanges, so the validator re-runs with
            // a non-empty city.
            tv_user_city.text = "$city$district"
        } else {
            //定位失败
            LogHelper.error("AmapError>>>location Error, ErrCode:"
                    + aMapLocation?.errorCode + ", errInfo:"
                    + aMapLocation?.errorInfo)
        }
    }

    open class Route : RouteRegister {
        override fun registerRoute(routes: MutableMap<String, RouteMeta>) {
            // Registers the fragment as a FRAGMENT route under this path. Because the map is keyed
            // by path, registering the same path again replaces the earlier entry.
            val routeMeta = RouteMeta.of(RouteType.FRAGMENT, InviteCodeApplyFragment::class.java,
                "liudao://invite_code/apply")
            routes[routeMeta.path] = routeMeta
        }
    }
}
