/*
 * Takes an amount to exchange from either earnings or red packets, capped by a maximum passed in
 * through fragment arguments. initView(state) injects exchangeType and maxExchangeMoney before
 * initData shows them. It also watches the amount field so submit is enabled only for a value in
 * 0.01..max. Submit shows loading and calls viewModel.applyWithdraw. The observers set up in
 * initView() hide that loading, then either toast and pop on success or toast the message.
 */
package com.garlavo.liudao.ui.wallet

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.base.LifecycleFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.utils.UiUtils
import com.renvafen.widget.AppTitleBar

import io.reactivex.functions.Consumer

/**
 * 兑换界面
 */
class ExchangeFragment : LifecycleFragment<WithdrawViewModel>() {

    /**
     * Upper bound of the range checked in handleText; if it stays 0.0 the range 0.01..0.0 is empty
     * and submit never enables.
     */
    @JvmField
    var maxExchangeMoney = 0.0

    /**
     * Defaults to 1 (earnings) when injection runs; Bundle.getInt returns 0 if "exchange_type" is
     * missing, which initData labels as red packet.
     */
    @JvmField
    var exchangeType : Int = 1 //exchangeType 兑换类型，1：收益，2：红包

    override fun getLayoutId(): Int {
        return R.layout.fragment_wallet_exchange
    }

    override fun initView(state: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(ViewId.title_bar)
                .setLeftLayoutClickListener(View.OnClickListener { pop() })

        // Must run before initData, which shows exchangeType and maxExchangeMoney.
        Router.getInstance().inject(this)

        // RxBinding emits the field's current text on subscribe, so handleText runs at once with
        // the empty text and disables submit before any typing.
        RxTextView.textChanges(view!!.findViewById<EditText>(ViewId.et_exchange_money))
                            .subscribe(Consumer { handleText(it) })

        view!!.findViewById<Button>(ViewId.btn_submit)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    var text = view!!.findViewById<EditText>(ViewId.et_exchange_money).text.toString()
                                    text = text.trim()
                                    val money = text.toDouble()
                                    hostActivity.showLoading()
                                    viewModel.applyWithdraw(exchangeType, money)
                                }
                            })
    }


    override fun initData(state: Bundle?) {
        super.initData(state)
        view!!.findViewById<TextView>(ViewId.tv_exchange_type)
                .setText(if (exchangeType == 1) "收益兑换" else "红包兑换")
        view!!.findViewById<EditText>(ViewId.et_exchange_money)
                .hint = "请输入兑换数量，最大可兑换${maxExchangeMoney}"
    }

    /**
     * Overload without a Bundle. Both observers are tied to this fragment's lifecycle and both
     * hide the loading shown on submit: eventLiveData marks success, and messageLiveData carries a
     * text to toast.
     */
    override fun initView() {
        viewModel.eventLiveData.observe(this, android.arch.lifecycle.Observer {
            //兑换成功
            hostActivity.hideLoading()
            UiUtils.showToast(mContext, "兑换成功")

            pop()
        })

        viewModel.messageLiveData.observe(this, android.arch.lifecycle.Observer {
            hostActivity.hideLoading()
            UiUtils.showToast(mContext, it)
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Param : ParamBinder {
        override fun bindParam(any: Any?) {
            var fragment = any as ExchangeFragment
            fragment.apply {
                arguments!!.also {
                    // getInt returns 0 when the key is absent.
                    exchangeType = it.getInt("exchange_type")
                    // getDouble returns 0.0 when the key is absent, which leaves submit
                    // permanently disabled.
                    maxExchangeMoney = it.getDouble("exchange_money")
                }
            }
        }
    }

    class Route : RouteRegistry {
        override fun registerRoute(map: MutableMap<String, RouteMeta>?) {
            RouteMeta.of(RouteType.FRAGMENT, ExchangeFragment::class.java, "liudao://wallet/exchange")
                    .run {
                        map!!.put(path, this@run)
                    }
        }
    }


    /**
     * Examples with maxExchangeMoney 10: ".5" is replaced by "0.", which drops the 5 and gives
     * 0.0, so submit is disabled. "007" clears the field. "3" enables submit and "12" disables it.
     * setText here fires textChanges again, and the new text matches neither branch.
     */
    fun handleText(text: CharSequence) {
        var t = text.toString().trim()
        if (t.startsWith(".")) {
            //以.开头时补0
            var first = "0."
            view!!.findViewById<EditText>(ViewId.et_exchange_money)
                    .setText(first)
            view!!.findViewById<EditText>(ViewId.et_exchange_money)
                    .setSelection(first.length)
            t = first
        } else if (t.startsWith("00")) {
            view!!.findViewById<EditText>(ViewId.et_exchange_money)
                    .setText("")
            t = ""
            view!!.findViewById<EditText>(ViewId.et_exchange_money)
                    .setSelection(t.length)
        }
        var isEnable = false
        if(t.isNotEmpty()){//此判断很重要，要默认不可用
            // A closed range, so both 0.01 and exactly maxExchangeMoney are accepted.
            isEnable = t.toDouble() in 0.01..maxExchangeMoney
        }
        view!!.findViewById<Button>(ViewId.btn_submit)
                            .isEnabled = isEnable
    }
}
