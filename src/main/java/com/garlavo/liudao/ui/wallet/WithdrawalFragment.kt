/*
 * Shows a withdrawal summary and submits it. After the lazy load, the fragment asks
 * WithdrawViewModel for the info for withdrawType, renders each update and keeps it on the submit
 * button. Submitting shows a loading indicator. A signal on eventLiveData or a message on
 * messageLiveData hides it again. On success, the kept info is turned into a bill, and the detail
 * page opens through a router callback with replace set. The nested Route and Param classes
 * register the fragment under its path and copy the withdraw_type argument into the field.
 */
package com.garlavo.liudao.ui.wallet

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.model.entity.WithdrawBillEntity
import com.garlavo.liudao.model.entity.WithdrawInfoEntity
import com.garlavo.liudao.router.FragmentRouter
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_withdrawal.*

class WithdrawalFragment : LifecycleFragment<WithdrawViewModel>() {

    // This is a public plain field so Param can assign it. It keeps 1 until Param overwrites it.
    @JvmField
    var withdrawType: Int = 1

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
                    onBackPressed()
                })
        Router.getInstance().inject(this)
        title_bar.setRightTitleClickListener(View.OnClickListener {
                    Router.getInstance().buildRequest("liudao://withdrawal/bill")
                            .callback(FragmentRouter(this))
                            .navigate()
                })
        btn_submit.setOnClickListener {
            hostActivity.showLoading()
            // If the info has not loaded yet, withdrawInfo is null and the amount passed is null.
            val withdrawInfo = viewModel.withdrawInfoLiveData?.value
            viewModel.applyWithdrawBoxed(withdrawType, withdrawInfo?.amount)
        }
    }

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        viewModel.loadWithdrawInfo(withdrawType)
    }

    override fun initObserver() {
        viewModel.withdrawInfoLiveData?.observe(this, Observer {
            it?.let {
                // The submit button carries the shown info for the detail page after submitting
                btn_submit.tag = it
                // Type 1 is shown as an earnings withdrawal, and any other value as a red-packet
                // withdrawal.
                tv_withdraw_type.text = if (it.type == 1) "收益提现" else "红包提现"
                tv_withdraw_money.text = "¥ ${it.amount}"
                tv_service_fee.text = "¥ ${it.poundage}"
                tv_alipay_account.text = "${it.account}(${it.realname})"
                tv_withdraw_rule.text = it.rule
            }
        })
        viewModel.eventLiveData.observe(this, Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(appContext, "已提交")
            // Info may not have loaded before submit succeeded; with an empty tag there is no detail to open.
            val withdrawInfo = btn_submit.tag as? WithdrawInfoEntity ?: return@Observer
            // Fields the summary lacks are passed as null or 0. Amount, fee, account and type come
            // from the info last shown. The navigation uses a FragmentRouter with replace enabled,
            // unlike the bill list opened from the title bar.
            Router.getInstance().buildBundleRequest("liudao://withdrawal/detail")
                    .param("withdraw_bill", WithdrawBillEntity(null, null, withdrawInfo.amount,
                            withdrawInfo.poundage,
                            withdrawInfo.account,
                            null, null, 0,
                            withdrawInfo.type))
                    .callback(FragmentRouter(this).setReplace(true))
                    .navigate()
        })
        viewModel.messageLiveData.observe(this, Observer {
            // A failed load also lands here, so hideLoading runs even when no submit showed the
            // indicator.
            hostActivity.hideLoading()
            UiUtils.showToast(appContext, it)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_withdrawal
    }

    /**
     * Registers this fragment under its router path.
     */
    open class Route : RouteRegistry {
        override fun registerRoute(routeTable : MutableMap<String, RouteMeta>) {
            val meta = RouteMeta.of(RouteType.FRAGMENT,
                    WithdrawalFragment::class.java,
                    "liudao://withdrawal")
            // Entries are keyed by meta.path, so registering the same path again replaces the
            // earlier entry.
            routeTable[meta.path] = meta
        }
    }

    /**
     * Copies the router arguments onto the fragment.
     */
    open class Param : ParamBinder {
        override fun bindParam(obj : Any?) {
            val fragment = obj as WithdrawalFragment
            // arguments!! throws when the fragment has no arguments. A bundle without
            // withdraw_type yields 0, not the field's default of 1.
            fragment.withdrawType = fragment.arguments!!.getInt("withdraw_type")
        }
    }

}
