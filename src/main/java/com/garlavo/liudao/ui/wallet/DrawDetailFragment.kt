/*
 * Shows the details of one withdrawal bill handed in through fragment arguments. Route registers
 * the fragment under its router path, and Param copies the "withdraw_bill" parcelable into
 * withdrawBill. initData then reads the bill's status to pick the icon, the status text, and the
 * remark text and colour, and fills in type, amount, fee and account. Every read uses safe calls,
 * so a missing bill shows the "审核中" state instead of crashing.
 */
package com.garlavo.liudao.ui.wallet

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.model.entity.WithdrawBillEntity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.router.ParamBinder
import com.renvafen.router.RouteRegistry
import com.renvafen.router.Router
import com.renvafen.router.model.RouteMeta
import com.renvafen.router.model.RouteType
import com.renvafen.widget.AppTitleBar

/**
 * 提现详情界面
 */
class DrawDetailFragment : BaseFragment() {

    /**
     * Stays null if no bill was injected; each later read goes through ?. so a null bill falls
     * into the else branches.
     */
    @JvmField
    var withdrawBill: WithdrawBillEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_withdraw_detail
    }

    override fun initView(state: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(ViewId.title_bar)
                .setLeftLayoutClickListener(View.OnClickListener { pop() })

        // Injection runs in initView, so withdrawBill must be set here, before initData reads it.
        Router.getInstance().inject(this)
    }

    override fun initData(state: Bundle?) {
        super.initData(state)
        // Nullable Int: null, or any value other than 1 or 2 (for example 0), gives the checking
        // icon, "审核中" and the waiting remark.
        var status = withdrawBill?.status

        //显示状态
        view!!.findViewById<ImageView>(ViewId.iv_withdraw_status)
                .setImageResource(when(status) {//1 清算至您的账户 2 失败
                    1 -> R.drawable.ic_withdraw_status_success
                    2 -> R.drawable.ic_withdraw_status_fail
                    else -> R.drawable.ic_withdraw_status_checking
                })
        view!!.findViewById<TextView>(ViewId.tv_withdraw_status)
                .run {
                    text = when(status) {
                        1 -> "已到账"
                        2 -> "已拒绝"
                        else -> "审核中"
                    }
                }

        // Only the rejected state recolours the remark; the other states keep the colour set by
        // the layout.
        if (status == 2) {
            view!!.findViewById<TextView>(ViewId.tv_withdraw_remark)
                    .setTextColor(resources.getColor(R.color.colorPrimary))
        }
        view!!.findViewById<TextView>(ViewId.tv_withdraw_remark)
                .run {
                    text = when(status) {
                        1 -> {
                            "请到相应账户查看"
                        }
                        2 -> {
                            "原因：${withdrawBill?.remark}"
                        }
                        else -> {
                            "请耐心等待审核，预计3～5个工作日"
                        }
                    }
                }

        // Only type 1 is labelled earnings; every other value, including a null bill, is labelled
        // red packet.
        view!!.findViewById<TextView>(ViewId.tv_withdraw_type)
                .setText(String.format("提现类型: %1\$s", if (withdrawBill?.type == 1) "收益提现" else "红包提现"))
        view!!.findViewById<TextView>(ViewId.tv_withdraw_money)
                .setText(String.format("提现金额: ¥%1\$s", withdrawBill?.amount))
        view!!.findViewById<TextView>(ViewId.tv_service_fee)
                .setText(String.format("手续费: ¥%1\$s", withdrawBill?.poundage))

        //支付宝账号
        view!!.findViewById<TextView>(ViewId.tv_alipay_account)
                .setText(String.format("支付宝账号: %1\$s", withdrawBill?.account))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Throws if the target is not a DrawDetailFragment or if the fragment has no arguments Bundle.
     */
    class Param : ParamBinder {
        override fun bindParam(any: Any?) {
            var fragment = any as DrawDetailFragment
            fragment.apply {
                withdrawBill = arguments!!.getParcelable("withdraw_bill")
            }
        }
    }

    class Route : RouteRegistry{
        override fun registerRoute(map: MutableMap<String, RouteMeta>?) {
            RouteMeta.of(RouteType.FRAGMENT, DrawDetailFragment::class.java, "liudao://withdrawal/detail")
                    .run {
                        // Keyed by the meta's own path; MutableMap.put replaces any earlier entry
                        // with the same key.
                        map!!.put(path, this@run)
                    }
        }
    }
}
