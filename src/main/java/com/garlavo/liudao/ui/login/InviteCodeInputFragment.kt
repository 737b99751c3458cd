/*
 * Lets the user enter and submit an invite code, or open the apply screen, and pre-fills a code
 * from a share link or the clipboard. onLazyInitView asks the view model for a link-based code or
 * a system-issued one. onSupportVisible waits one second and then offers a six-character clipboard
 * code in a dialog while also verifying it. initView observes the view model's live data: a link
 * code switches to the share layout, a system code opens a dialog, and submit results end the
 * loading indicator. Several of these paths copy the code to the clipboard and clear the
 * application's upgradeUrl.
 */
package com.garlavo.liudao.ui.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.LiuDaoApplication
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.router.FragmentRouter
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.widget.InviteCodeDialog2
import com.garlavo.liudao.widget.InviteCodeDialog
import com.renvafen.router.RouteRegister
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_invite_code_input.*

class InviteCodeInputFragment: LifecycleFragment<LoginViewModel>(), View.OnClickListener {

    // Registers this fragment in the shared route map under its path, so a later registration with
    // the same path replaces this one.
    class Route: RouteRegister {
        override fun registerRoute(routers: MutableMap<String, RouteMeta>) {
            val route = RouteMeta.of(RouteType.FRAGMENT, InviteCodeInputFragment::class.java, "liudao://invite_code/input")
            routers[route.path] = route
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                // Surrounding spaces are trimmed before submitting; the loading indicator shown
                // here is dismissed by the eventLiveData or messageLiveData observer in initView.
                val code = et_invite_code.text.toString().trim()
                mActivity.showLoading()
                viewModel.updateInviteCode(code)
            }
            R.id.btn_apply -> {
                // FragmentRouter wraps this fragment as the callback for the apply route request.
                Router.getInstance().buildRequest("liudao://invite_code/apply")
                        .withCallback(FragmentRouter(this))
                        .start()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_invite_code_input

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        btn_submit.setOnClickListener(this)
        btn_apply.setOnClickListener(this)
        // Each edit goes through onTextChanged, so submit is enabled whenever the raw text is
        // non-empty, even if it is only spaces that onClick later trims away.
        RxTextView.textChanges(et_invite_code)
                .subscribe {
                    onTextChanged(it)
                }
        // 复制到剪贴板后清空
        val upgradeUrl = LiuDaoApplication.instance.upgradeUrl
        // A pending upgradeUrl is copied to the clipboard once and then set to null, so later
        // setups skip this copy.
        if (upgradeUrl != null && upgradeUrl.isNotEmpty()) {
            val clipboardManager = LiuDaoApplication.instance.clipboard
            clipboardManager?.text = upgradeUrl
            LiuDaoApplication.instance.upgradeUrl = null
        }
    }

    private fun onTextChanged(text: CharSequence) {
        btn_submit.isEnabled = text.isNotEmpty()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val shareUrl = LiuDaoApplication.instance.shareUrl
        // The clipboard check runs only when there is no share link, because onLazyInitView
        // already fetches a link code in that case.
        if (shareUrl == null || shareUrl.isEmpty()) {
            // The Handler is bound to the looper of the thread that creates it, so the task runs
            // there one second after the fragment becomes visible.
            Handler().postDelayed({
                // 检测剪贴板中的6位邀请码
                val clipboardManager = LiuDaoApplication.instance.clipboard
                val code = clipboardManager?.text.toString()
                // For example, a clipboard holding "AB12CD" qualifies; text of any other length,
                // including empty, is ignored.
                if (code.length == 6) {
                    // The synthetic view can be null by the time the delayed task runs, and then
                    // nothing happens.
                    et_invite_code?.let {
                        // No dialog appears when the field already holds this code, so returning
                        // to the fragment after filling it in does not prompt again.
                        if (it.text.toString() != code) {
                            val clipboardCodeDialog = InviteCodeDialog2(context)
                            clipboardCodeDialog.builder()
                                    .setCode(code)
                                    .setCopyListener(View.OnClickListener {
                                        et_invite_code.setText(code)
                                        et_invite_code.setSelection(et_invite_code.length())
                                    })
                                    .setCanceledOnTouchOutside(false)
                                    .show()
                            // Verification is requested as soon as the dialog opens, whether or
                            // not the user taps copy.
                            viewModel.verifyInviteCode(code)
                        }
                    }
                }
            }, 1000)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val shareUrl = LiuDaoApplication.instance.shareUrl
        if (shareUrl != null && shareUrl.isNotEmpty()) {
            // The link code arrives later through getLinkInviteCode, which initView observes.
            viewModel.getInviteCodeByLink(shareUrl)
        } else {
            val clipboardManager = LiuDaoApplication.instance.clipboard
            val code = clipboardManager?.text.toString()
            // Mirrors the six-character clipboard check in onSupportVisible: when the clipboard
            // already holds a six-character code, loadNaturalInviteCode is skipped and the
            // clipboard dialog handles it instead.
            if (code.length != 6) {
                viewModel.loadNaturalInviteCode()
            }
        }
    }

    override fun initView() {
        // 已有邀请码时显示分享布局
        viewModel.getLinkInviteCode()?.observe(this, Observer {
            // A null or empty value falls through to the else branch and shows the input layout.
            if (it?.isNotEmpty() == true) {
                ll_input_code.setVisible(false)
                ll_share_code.setVisible(true)
                tv_invite_code.text = it
                // The hidden input field is filled as well, so a submit reads the link code.
                et_invite_code.setText(it)
                val clipboardManager = LiuDaoApplication.instance.clipboard
                clipboardManager?.text = it
                LiuDaoApplication.instance.upgradeUrl = null
            } else {
                ll_input_code.setVisible(true)
                ll_share_code.setVisible(false)
            }
        })
        // 获取系统给予我的邀请码
        viewModel.getNaturalInviteCode()?.observe(this,
                Observer { code ->
                    val inviteCodeDialog = InviteCodeDialog(context)
                    inviteCodeDialog.build()
                            .setTitle("恭喜获得系统邀请码")
                            .setInviteCode(code)
                            .setPositiveButton("一键填入", View.OnClickListener {
                                // Filling the field and moving the cursor to its end mirrors the
                                // clipboard dialog's copy action.
                                et_invite_code.setText(code)
                                et_invite_code.setSelection(et_invite_code.length())
                            })
                            .setNegativeButton("我自己有邀请码")
                            .setCanceledOnTouchOutside(false)
                            .show()
                    // The code is copied to the clipboard whichever dialog button is chosen.
                    val clipboardManager = LiuDaoApplication.instance.clipboard
                    clipboardManager?.text = code
                    LiuDaoApplication.instance.upgradeUrl = null
                })
        // 提交成功
        viewModel.eventLiveData.observe(this,
                Observer {
                    mActivity.dismissLoading()
                    // LocalDataCache.loginStep decides which login step comes next after a
                    // successful submit.
                    LoginStepNavigator.navigateInFragment(LocalDataCache.loginStep,
                            mActivity, this)
                })
        // 提交失败
        viewModel.messageLiveData.observe(this,
                Observer {
                    mActivity.dismissLoading()
                    UiUtils.showToast(context, it)
                })
    }

}
