/*
 * Shows the two wallet balances, income and red-packet, each as a total and an available amount,
 * and sends each button to a router destination. The fragment does not build its own presenter:
 * onCreate takes the parent fragment as a ParentPresenter, and createViewModel returns that shared
 * WalletPresenter. initView observes its walletInfo to fill the labels. A string event
 * "refresh_user_wallet" reloads the data, and an AlipayUpdateEvent updates the account label.
 * onClick reads the latest walletInfo value, and uses 0.0 when nothing has loaded yet.
 */
package com.garlavo.liudao.ui.wallet

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.MyWalletPagerAdapter
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.base.RxBusObserver
import com.garlavo.liudao.event.AlipayUpdateEvent
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.WalletInfoEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.guard.WithdrawGuard
import com.renvafen.router.Router
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_my_income.*

class MyIncomeFragment : LifecycleFragment<WalletPresenter>(), View.OnClickListener {

    // The wallet presenter is shared through the parent wallet fragment.
    private lateinit var present : MyWalletPagerAdapter.ParentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the fragment is not hosted as a child of a fragment implementing
        // ParentPresenter; MyWalletFragment is one such host.
        present = parentFragment as MyWalletPagerAdapter.ParentPresenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the RxBus subscriptions that registerEvents bound to this fragment, so events
        // no longer reach a view that has gone.
        RxBus.getInstance().unregister(this)
    }

    fun getPresenter(): WalletPresenter {
        return present.getPresenter()
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        tv_income_bill.setOnClickListener(this)
        tv_income_avail_draw.setOnClickListener(this)
        btn_income_exchange.setOnClickListener(this)
        btn_income_withdrawal.setOnClickListener(this)

        tv_rp_bill.setOnClickListener(this)
        tv_rp_avail_draw.setOnClickListener(this)
        btn_rp_exchange.setOnClickListener(this)
        btn_rp_withdrawal.setOnClickListener(this)

        fl_alipay_account.setOnClickListener(this)
    }

    override fun createViewModel(): WalletPresenter {
        // Depends on present, which is only assigned in onCreate, so this must not run before
        // onCreate.
        return getPresenter()
    }

    override fun getLayoutId(): Int{
        return R.layout.fragment_my_income
    }

    override fun registerEvents() {
        super.registerEvents()

        RxBus.getInstance().bind(this, RxBus.getInstance().toObservable(String::class.java).subscribeWith(object : RxBusObserver<String>() {
            override fun onEvent(action: String) {
                // Other string actions are ignored; only this one triggers a reload of the shared
                // presenter.
                when (action) {
                    "refresh_user_wallet" -> (viewModel as WalletPresenter).loadWalletInfo()
                }
            }
        }))


        RxBus.getInstance().bind(this, RxBus.getInstance().toObservable(AlipayUpdateEvent::class.java).subscribeWith(object : RxBusObserver<AlipayUpdateEvent>() {
            override fun onEvent(event: AlipayUpdateEvent) {
                this@MyIncomeFragment.tv_alipay_account.text = event.account
            }
        }))

    }

    override fun initView() {
        (viewModel as WalletPresenter).walletInfo.observe(this, object : Observer<WalletInfoEntity> {
            override fun onChanged(data: WalletInfoEntity?) {
                // A null value is skipped, so the labels keep their previous text.
                data?.let {
                    // The profit fields fill the income section and the cash fields fill the
                    // red-packet section, matching type 1 and type 2 in onClick.
                    this@MyIncomeFragment.tv_income_money.text = formatDecimal(it.profit)
                    this@MyIncomeFragment.tv_income_avail_money.text = formatDecimal(it.profit_avail)
                    this@MyIncomeFragment.tv_rp_money.text = formatDecimal(it.cash)
                    this@MyIncomeFragment.tv_rp_avail_money.text = formatDecimal(it.cash_avail)

                    this@MyIncomeFragment.tv_alipay_account.text = it.account
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.fl_alipay_account -> Router.getInstance().buildRequest("liudao://alipay").setCallback(PostEventRouter()).navigate()

            // Passes the available profit as the exchange amount, or 0.0 when walletInfo has no
            // value yet.
            R.id.btn_income_exchange -> Router.getInstance().buildBundleRequest("liudao://wallet/exchange").withInt("exchange_type", 1).withDouble("exchange_money" , (viewModel as WalletPresenter).walletInfo.value?.profit_avail ?: 0.0).setCallback(PostEventRouter()).navigate()
            // Type 1 withdrawal; WithdrawGuard receives the account, which may be null, and the
            // available profit as the interceptor for this navigation.
            R.id.btn_income_withdrawal -> Router.getInstance().buildBundleRequest("liudao://withdrawal").withInt("withdraw_type", 1).setInterceptor(WithdrawGuard(this.context ,(viewModel as WalletPresenter).walletInfo.value?.account , (viewModel as WalletPresenter).walletInfo.value?.profit_avail ?: 0.0)).setCallback(PostEventRouter()).navigate()

            // Type 2 mirrors the income branch but passes the available cash instead.
            R.id.btn_rp_exchange -> Router.getInstance().buildBundleRequest("liudao://wallet/exchange").withInt("exchange_type", 2).withDouble("exchange_money" , (viewModel as WalletPresenter).walletInfo.value?.cash_avail ?: 0.0).setCallback(PostEventRouter()).navigate()
            R.id.btn_rp_withdrawal -> Router.getInstance().buildBundleRequest("liudao://withdrawal").withInt("withdraw_type", 2).setInterceptor(WithdrawGuard(this.context , (viewModel as WalletPresenter).walletInfo.value?.account, (viewModel as WalletPresenter).walletInfo.value?.cash_avail ?: 0.0)).setCallback(PostEventRouter()).navigate()

            // Both availability labels show the same fixed toast text.
            R.id.tv_income_avail_draw -> UiUtils.showToast(this.context ,"入帐后3天内没被举报可提现")
            // The bill types are 2 for income and 3 for red packets, not 1 and 2 like exchange and
            // withdrawal.
            R.id.tv_income_bill -> Router.getInstance().buildBundleRequest("liudao://wallet/bill").withInt("bill_type", 2).setCallback(PostEventRouter()).navigate()

            R.id.tv_rp_avail_draw -> UiUtils.showToast(this.context ,"入帐后3天内没被举报可提现")
            R.id.tv_rp_bill -> Router.getInstance().buildBundleRequest("liudao://wallet/bill").withInt("bill_type", 3).setCallback(PostEventRouter()).navigate()


        }
    }

}
