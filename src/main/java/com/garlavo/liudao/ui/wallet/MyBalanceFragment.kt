/*
 * Shows the wallet balance, a grid of recharge amounts, a grid of payment types and a tappable
 * recharge agreement line, and drives the top-up payment from them. It does not create its own
 * presenter; it uses the WalletPresenter that the parent fragment exposes, so onCreate must set
 * `present` before createViewModel runs. initData starts the wallet load, and the walletInfo
 * observer fills the balance and builds or refreshes both grids. The recharge button calls pay().
 * The order observer then starts Alipay or WeChat, the result observer asks for the payment
 * result, and the success observer reloads the wallet.
 */
package com.garlavo.liudao.ui.wallet

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import com.garlavo.liudao.R
import com.garlavo.liudao.adapter.MyWalletPagerAdapter
import com.garlavo.liudao.adapter.PayTypeAdapter
import com.garlavo.liudao.adapter.RechargeGroupAdapter
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.LifecycleFragment
import com.garlavo.liudao.formatDecimal
import com.garlavo.liudao.model.entity.PayTypeEntity
import com.garlavo.liudao.model.entity.WalletInfoEntity
import com.garlavo.liudao.router.PostEventRouter
import com.garlavo.liudao.widget.textview.PressableSpan
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.router.Router
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_my_balance.*

class MyBalanceFragment : LifecycleFragment<WalletPresenter>(), View.OnClickListener {

    // Only valid after onCreate, because it is lateinit and taken from the parent fragment there.
    private lateinit var present: MyWalletPagerAdapter.ParentPresenter

    fun getBalancePresenter(): WalletPresenter {
        return present.getPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_balance
    }

    // Returns the parent's presenter, so this fragment and its parent observe the same LiveData
    // objects.
    override fun createViewModel(): WalletPresenter {
        return getBalancePresenter()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_recharge -> {
                // The loading indicator stays up until one of the order, message or success
                // observers in initView hides it.
                baseActivity.showLoading()
                (viewModel as WalletPresenter).pay()
            }
            R.id.tv_wallet_bill -> {
                Router.getInstance()
                        .buildBundleRequest("liudao://wallet/bill")
                        .putValue("bill_type", 1)
                        .setCallback(PostEventRouter())
                        .navigate()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment has no parent fragment or if the parent does not implement
        // ParentPresenter.
        present = parentFragment as MyWalletPagerAdapter.ParentPresenter
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        tv_wallet_bill.setOnClickListener(this)
        btn_recharge.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        val text = "付费即表示同意"
        val agreement = "《充值服务协议》"
        val sequence = SpannableStringBuilder("$text$agreement")
        val agreementColor = context.resources.getColor(R.color.app_agreement_color)
        // Colours only the agreement part of the text. The range runs from text.length to
        // text.length + agreement.length, which is characters 7 to 15 for these two strings.
        sequence.setSpan(CharacterStyle.wrap(ForegroundColorSpan(agreementColor)),
                text.length, text.length + agreement.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val normalColor = context.resources.getColor(R.color.app_agreement_color)
        val pressedColor = context.resources.getColor(R.color.view_pressed)
        // Covers the same range as the colour span, so the coloured words are also the clickable
        // ones. They switch to the pressed colour while touched and open the agreement web page.
        sequence.setSpan(object : PressableSpan(normalColor, pressedColor) {
            override fun onSpanClick(widget: View?) {
                Router.getInstance()
                        .buildBundleRequest("liudao://web")
                        .putValue("url", "https://web.example/app/#/article/page?id=14")
                        .setCallback(PostEventRouter())
                        .navigate()
            }
        }, text.length, text.length + agreement.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tv_recharge_agreement.text = sequence
        tv_recharge_agreement.fixSpanTouch()
        (viewModel as WalletPresenter).loadWalletInfo()
    }


    override fun initView() {
        (viewModel as WalletPresenter).walletInfo.observe(this, Observer {
            // Null values are ignored. Each non-null value updates the balance and then builds the
            // two grids the first time, or only refreshes them after that.
            it?.apply {
                tv_user_balance.text = balance.formatDecimal()
                setupRechargeGroups()
                setupPayTypes()
            }
        })
        (viewModel as WalletPresenter).payManager?.getOrderPayLiveData()?.observe(this, Observer {
            // Loading ends as soon as an order comes back. Alipay wins if both orders are present.
            // If neither is present, nothing else happens.
            baseActivity.hideLoading()
            val aliPayOrder = it?.aliPay
            val wxPayOrder = it?.wxPay
            if (aliPayOrder != null) {
                (viewModel as WalletPresenter).payManager?.payWithAlipay(aliPayOrder, it.orderSn)
            } else if (wxPayOrder != null) {
                (viewModel as WalletPresenter).payManager?.payWithWechat(wxPayOrder, it.orderSn)
            }
        })
        (viewModel as WalletPresenter).payManager?.getResultLiveData()?.observe(this, Observer {
            // Shows loading again while the payment result is looked up using the trade number
            // that the payment reported.
            baseActivity.showLoading()
            val outTradeNo = it
            (viewModel as WalletPresenter).payManager?.queryPayResult(outTradeNo)

        })
        (viewModel as WalletPresenter).payManager?.getSuccessLiveData()?.observe(this, Observer {
            // Reloading the wallet info updates the balance through the walletInfo observer above.
            baseActivity.hideLoading()
            UiUtils.showToast(context, "支付成功")

            (viewModel as WalletPresenter).loadWalletInfo()

        })
        // The payment's own failures (no WeChat, cancelled, not paid yet) end the loading the same way.
        (viewModel as WalletPresenter).payManager?.messageLiveData?.observe(this, Observer {
            baseActivity.hideLoading()
            UiUtils.showToast(context, it)
        })
        (viewModel as WalletPresenter).messageLiveData.observe(this, Observer {
            baseActivity.hideLoading()
            val message = it
            UiUtils.showToast(context, message)
        })
    }

    // Stays null until the first walletInfo value arrives. The null check in setupPayTypes uses
    // this to tell the first build from a refresh.
    private var payTypeAdapter: PayTypeAdapter? = null

    private var rechargeGroupAdapter: RechargeGroupAdapter? = null

    private fun setupRechargeGroups() {
        // The layout manager and decoration are set only on the first call, so offsets do not
        // stack up on later refreshes. Those refreshes only call notifyDataSetChanged.
        if (rechargeGroupAdapter == null) {
            rechargeGroupAdapter = RechargeGroupAdapter(context, (viewModel as WalletPresenter).rechargeGroups, R.layout.recycler_item_recharge_group)
            val gridLayoutManager = GridLayoutManager(context, 3)
            rv_recharge_group.setLayoutManager(gridLayoutManager)
            rv_recharge_group.addItemDecoration(RechargeGroupItemDecoration(ScreenUtils.getScreenWidth(context)))
            rv_recharge_group.setAdapter(rechargeGroupAdapter)
            rechargeGroupAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The item is cast to a nullable type, so selectRechargeGroup can receive
                    // null.
                    val rechargeGroup = rechargeGroupAdapter?.getItem(position) as WalletInfoEntity.RechargeGroup?
                    (viewModel as WalletPresenter).selectRechargeGroup(rechargeGroup)
                }

            })
        } else {
            rechargeGroupAdapter?.notifyDataSetChanged()
        }
    }

    private fun setupPayTypes() {
        // Uses the same build-once pattern as the recharge grid, here with two columns.
        if (payTypeAdapter == null) {
            payTypeAdapter = PayTypeAdapter(context, (viewModel as WalletPresenter).payTypes, R.layout.recycler_item_pay_type)
            val gridLayoutManager = GridLayoutManager(context, 2)
            rv_pay_type.setLayoutManager(gridLayoutManager)
            rv_pay_type.addItemDecoration(PayTypeItemDecoration())
            rv_pay_type.setAdapter(payTypeAdapter)
            payTypeAdapter?.setOnItemClickListener(object: BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    val item: PayTypeEntity? = payTypeAdapter?.getItem(position)
                    (viewModel as WalletPresenter).selectPayType(item)

                }
            })           } else {
            payTypeAdapter?.notifyDataSetChanged()
        }
    }
}
