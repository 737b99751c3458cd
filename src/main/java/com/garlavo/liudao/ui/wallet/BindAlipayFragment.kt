/*
 * Binds a payout account to the user's wallet by checking an account and a real name and then
 * sending them to the view model's transferMoney only after a face check. The face check has two
 * paths: a liveness screen whose success comes back as an RxBus string event, and a face detect
 * screen whose image comes back through onFragmentResult. The hasFaceLiveData flag picks between
 * them, and the liveness success handler sets that flag, so the next submit uses face detect.
 * LiveData observers close the loading dialog and show the outcome, and a nested Route class
 * registers the fragment under a router path.
 */
package com.garlavo.liudao.ui.wallet

import android.arch.lifecycle.Observer
import android.os.Bundle

import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.router.Router
import com.renvafen.router.RouteRegistry
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.utils.RegexUtils

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.fragment_bind_alipay.*

class BindAlipayFragment : LifecycleFragment<WalletViewModel>() {

    // Chooses the face check route on submit. It is false until hasFaceLiveData emits, so the
    // liveness screen is the default.
    private var useFaceDetect = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_alipay
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // The subscription is keyed to this fragment so that onDestroyView can remove it with
        // unregister(this).
        RxBus.getDefault().addDisposable(this,
                RxBus.getDefault().toObservable(String::class.java)
                        .ioToMainThread()
                        .subscribeWith(object : RxBusObserver<String>() {
                            override fun onEvent(action: String) {
                                // Every other string posted on the bus is ignored.
                                when (action) {
                                    "face_collect_success" -> {
                                        val account = et_alipay_account.text.toString().trim()
                                        val realName = et_real_name.text.toString().trim()
                                        hostActivity.showLoading()
                                        // The liveness path sends no face image, so the first
                                        // argument is null.
                                        viewModel.transferMoney(null, account, realName)
                                        // Marks the face as collected, so the observer in initView
                                        // sets useFaceDetect and the next submit opens the face
                                        // detect screen.
                                        viewModel.hasFaceLiveData.value = true
                                    }
                                    else -> {
                                    }
                                }
                            }
                        })
        )
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        // Both checks run on the trimmed text, so spaces at either end never fail validation. A
        // failed check only shows a toast and stays on this screen.
        btn_submit.setOnClickListener {
            val account = et_alipay_account.text.toString().trim()
            val realName = et_real_name.text.toString().trim()
            if (!RegexUtils.isEmail(account) && !RegexUtils.isPhoneNumber(account)) {
                UiUtils.showToast(context, "支付宝账号只能为邮箱或手机号")
                return@setOnClickListener
            }
            if (!RegexUtils.isChineseString(realName)) {
                UiUtils.showToast(context, "真实姓名只能为中文")
                return@setOnClickListener
            }
            // The detected face image comes back in onFragmentResult under request code 1
            if (useFaceDetect) {
                Router.getInstance()
                        .buildRequest("liudao://face/detect")
                        .callback(FragmentRouter(this).setRequestCode(1))
                        .navigate()
            } else {
                // This request sets no request code, so onFragmentResult does not handle it. Its
                // success arrives instead as the face_collect_success bus event.
                Router.getInstance()
                        .buildBundleRequest("liudao://face/liveness")
                        .putInt("business_type", 1)
                        .callback(FragmentRouter(this))
                        .navigate()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val validAccount = RxTextView.textChanges(et_alipay_account)
        val validName = RxTextView.textChanges(et_real_name)
        // RxBinding's textChanges emits the current text when subscribed, so the button state is
        // set at once. It is enabled only while both fields are non-empty, before any trimming.
        Observable.combineLatest(validAccount, validName,
                BiFunction<CharSequence, CharSequence, Boolean> { account, name ->
                    account.isNotEmpty() && name.isNotEmpty()
                })
                .subscribe { enable ->
                    btn_submit.isEnabled = enable
                }
        viewModel.loadWalletInfo()
    }

    override fun initView() {
        // After the stored value is filled in, the cursor is moved to the end of the text.
        viewModel.accountLiveData.observe(this, Observer {
            et_alipay_account.setText(it)
            et_alipay_account.setSelection(et_alipay_account.text.length)
        })
        viewModel.realnameLiveData.observe(this, Observer {
            et_real_name.setText(it)
            et_real_name.setSelection(et_real_name.text.length)
        })
        viewModel.hasFaceLiveData.observe(this, Observer {
            // A null value counts as false, which keeps the liveness route.
            useFaceDetect = it ?: false
        })
        // Any emission counts as a successful bind: the loading dialog closes, a toast shows and
        // the screen pops.
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(context, "绑定成功")
            pop()
        })
        viewModel.messageLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
    }

    // The resultCode is ignored. A null data bundle for request code 1 skips the transfer, so no
    // loading dialog is shown.
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                data?.let {
                    val faceMsg = it.getString("face_image")
                    val account = et_alipay_account.text.toString().trim()
                    val realName = et_real_name.text.toString().trim()
                    hostActivity.showLoading()
                    viewModel.transferMoney(faceMsg, account, realName)
                }
            }
            else -> {

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    companion object

    open class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>) {
            // The route is stored under its own path, so a second registration with the same path
            // overwrites the first.
            val route = RouteMeta.of(RouteType.FRAGMENT, BindAlipayFragment::class.java, "liudao://alipay")
            map[route.path] = route
        }
    }
}
