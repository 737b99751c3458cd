package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.widget.CommonAlertDialog
import com.renvafen.router.RouteRegister
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_apply_success.*

class ApplySuccessFragment : LifecycleFragment<LoginViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_success
    }

    override fun initView(savedInstanceState: Bundle?) {
        val inviteEntity = LocalDataCache.applyInviteEntity
        // Pick the image that matches the screen's aspect ratio
        val imageUrl = if (ScreenUtils.isTallScreen(context)) {
            inviteEntity?.img_android_18_9
        } else {
            inviteEntity?.img_android_16_9
        }
        UiUtils.loadImageWithPlaceholder(context, iv_apply_image, imageUrl, R.drawable.list_item_place_photo)

        CommonAlertDialog(context).show2()
                .setTitle("恭喜通过审核")
                .setMessage(inviteEntity?.tips_msg ?: "")
                .setPositiveButton("完善资料", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The loading indicator stays visible until one of the two observers in
                        // initObservers fires on eventLiveData or messageLiveData.
                        mActivity.showLoading()
                        viewModel.updateInviteCode(inviteEntity?.invite_code)
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show()
    }

    override fun initObservers() {
        viewModel.eventLiveData.observe(this, Observer {
            mActivity.hideLoading()
            // The next screen comes from the cached login step, not from the value the event
            // carries.
            LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep, mActivity, this)
        })
        viewModel.messageLiveData.observe(this, Observer<String> {
            mActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    // Registers this fragment's route with the router
    open class Route : RouteRegister {

        override fun registerRoute(arrayMap: MutableMap<String, RouteMeta>) {
            RouteMeta.of(RouteType.FRAGMENT,
                    ApplySuccessFragment::class.java,
                    "liudao://invite/success").apply { arrayMap[path] = this }
        }
    }

}
