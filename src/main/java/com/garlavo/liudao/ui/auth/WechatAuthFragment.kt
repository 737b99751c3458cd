/*
 * Shows the user's WeChat verification status, a copyable application text that opens WeChat, and
 * a way to save the official account's QR code after storage permission is granted. The view model
 * comes from the parent fragment's AuthPageProvider. Its userAuth LiveData sets the status icon
 * and label and stores the QR code value for saving. The WeChat ID text is built from
 * LocalDataCache when the activity is created, and again on each UpUserInfoEvent from RxBus. That
 * subscription is removed in onDestroyView.
 */
package com.garlavo.liudao.ui.auth

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.AuthPagerAdapter
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.model.entity.UserAuthEntity
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.textview.PressableSpan
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.Router
import com.renvafen.utils.AppUtil
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AlertDialog
import kotlinx.android.synthetic.main.fragment_wechat_auth.*

class WechatAuthFragment : LifecycleFragment<BaseViewModel>(), View.OnClickListener {

    // Assigned in onCreate by casting parentFragment, so the parent must implement
    // AuthPageProvider or a ClassCastException is thrown; createViewModel depends on it being set
    // first.
    private lateinit var present: AuthPagerAdapter.AuthPageProvider
    //公众号二维码
    private var wechatPublic: String? = null

    // The rest of the class casts viewModel to AuthViewModel, so the provider's page must actually
    // be one.
    override fun createViewModel(): BaseViewModel = present.createPage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        present = parentFragment as AuthPagerAdapter.AuthPageProvider
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the UpUserInfoEvent subscription so events no longer reach showWechatInfo once the
        // views are gone.
        RxBus.getDefault().unregister(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // 步骤竖线的高度跟随步骤区域调整
        ll_auth_step.post {
            // Runs inside post so ll_auth_step has been measured; for example a 500px step area
            // gives the divider 500 minus adaptWidth(66).
            val rowHeight = ll_auth_step.height
            val dl = dl_auth_step
            val layoutParams = dl.layoutParams
            layoutParams.height = rowHeight - ScreenAdapter.adaptWidth(66)
            dl_auth_step.layoutParams = layoutParams
        }
        tv_user_wechat.setOnClickListener(this)
        iv_auth_wechat.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Called here rather than in initViews; the fields it fills are then refreshed by
        // UpUserInfoEvent.
        showWechatInfo()
    }


    override fun initView() {
        (viewModel as AuthViewModel).userAuth?.observe(this, Observer<UserAuthEntity> { userAuth ->
            if (null != userAuth) {
                // Only status 2 counts as verified; every other value, including unknown ones,
                // shows the not-verified icon and label.
                val authStatus = userAuth.wechat_auth_status
                iv_auth_status.setImageResource(
                        when (authStatus) {
                            2 -> R.drawable.ic_wechat_pass_auth
                            else -> R.drawable.ic_wechat_not_auth
                        }
                )
                tv_auth_status.text = when (authStatus) {
                    2 -> "已认证"
                    else -> "未认证"
                }
                // The tips view is shown only for verified users.
                setVisible(tv_auth_tips, authStatus == 2)
                // Stays null until the first non-null emission, and saveQrCode receives whatever
                // value is current at click time.
                wechatPublic = userAuth.wechat_public
            }
        })
        (viewModel as AuthViewModel).eventLiveData.observe(this, Observer<Any> {
            // Any emission here means the save finished; it hides the loading shown in
            // hasPermission.
            hostActivity.hideLoading()
            UiUtils.showToast(context, "已保存到手机相册")
        })
        (viewModel as AuthViewModel).messageLiveData.observe(this, Observer<String> {
            // Failure messages also hide the loading, so both outcomes end the spinner.
            hostActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    private fun showWechatInfo() {
        val userTable = LocalDataCache.userInfoTable
        val wechat = userTable.wechat
        // A null or empty WeChat ID falls to the else branch, which shows a placeholder and hides
        // the edit hint.
        if (wechat != null && wechat.isNotEmpty()) {
            tv_user_wechat.text = wechat
            setVisible(tv_wechat_edit,true)
            val wechatContent = "我的甜心世界ID:${userTable.user_id}，我的微信号$wechat，"
            val wechatText = "${wechatContent}申请微信号认证。    "
            val hintText = "复制并打开微信"
            val spannableString: SpannableStringBuilder
            val spannableText: CharSequence = "$wechatText$hintText"
            spannableString = SpannableStringBuilder(spannableText)
            val color = resources.getColor(R.color.blue)
            // The span starts at wechatText.length, so only hintText is blue; with a 40-char
            // wechatText and the 7-char hint it covers 40 to 47.
            spannableString.setSpan(CharacterStyle.wrap(ForegroundColorSpan(color)), wechatText.length, wechatText.length + hintText.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableString.setSpan(object : PressableSpan(context.resources.getColor(R.color.blue),
                    context.resources.getColor(R.color.view_pressed)) {
                override fun onSpanClick(widget: View) {
                    val clipboard = LiuDaoApplication.instance.clipboard
                    if (clipboard != null) {
                        // trim drops the four trailing spaces that separate the message from the
                        // link, so only the message is copied.
                        clipboard.text = wechatText.trim()
                    }
                    // The application text is copied before WeChat is opened, so the user can
                    // paste it there.
                    AppUtil.launchApp(context, "com.tencent.mm", "微信未安装")
                }

            }, wechatText.length, wechatText.length + hintText.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            tv_wechat_auth.text = spannableString
            tv_wechat_auth.fixSpanTouch()
        } else {
            tv_wechat_auth.text = "未填写微信号"
            setVisible(tv_wechat_edit,false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wechat_auth
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // Each UpUserInfoEvent makes showWechatInfo rebuild the text from the cached user info.
        RxBus.getDefault().addSubscription(this, RxBus.getDefault().toObservable(UpUserInfoEvent::class.java)
                .ioToMainThread()
                .subscribeWith(object : RxBusObserver<UpUserInfoEvent>() {
                    override fun onEvent(upUserInfoEvent: UpUserInfoEvent) {
                        showWechatInfo()
                    }
                }))
    }


    override fun onClick(v: View) {
        when (v.id) {
            // The QR code is saved only after storage permission is granted.
            R.id.iv_auth_wechat -> requestStoragePermission()
            // Opens the WeChat ID edit page, routed through the parent fragment.
            R.id.tv_user_wechat -> Router.getInstance()
                    .buildRequest("liudao://edit/wechat")
                    .setCallback(FragmentRouter(parentFragment as BaseFragment))
                    .navigate()
        }
    }

    private fun requestStoragePermission() {
        XXPermissions.with(hostActivity)
                .permission(Permission.Group.STORAGE)
                .request(object : OnPermission {
                    override fun hasPermission(granted: List<String>, isAll: Boolean) {
                        // The loading shown here is hidden by the eventLiveData or messageLiveData
                        // observer.
                        hostActivity.showLoading()
                        (viewModel as AuthViewModel).saveQrCode(wechatPublic)
                    }

                    override fun noPermission(denied: List<String>, quick: Boolean) {
                        // On denial, a dialog offers a shortcut to the app's permission settings;
                        // cancel simply closes it.
                        AlertDialog(context).create()
                                .setTitle("温馨提示")
                                .setMessage(getString(R.string.apply_permission_storage_hint))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置", View.OnClickListener {
                                    XXPermissions.gotoPermissionSettings(context)
                                }).show()
                    }
                })
    }
}
