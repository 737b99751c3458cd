/*
 * Holds a wallet snapshot: balances, a verification flag, bound account details, and nullable
 * lists of recharge options and payment types, with a nested data class for each recharge option.
 */
package com.garlavo.liudao.model.entity

import java.util.ArrayList

/**
 * Des:钱包信息
 */

data class WalletInfoEntity constructor(
        //账户余额
        val balance: Double?,
        //待提现余额
        val profit: Double,
        //可提现余额
        val cash: Double,
        //可用余额
        val profit_avail: Double,
        //可用余额
        val cash_avail: Double,
        //是否绑定实名认证 0未绑定 1已经绑定
        var has_face: Int,
        //绑定支付宝账号
        var account: String?,
        //支付宝账户真实名字
        var realname: String?,

        //充值选择列表
        val recharge_meal: ArrayList<RechargeGroup>?,
        //第三方支付列表
        val payments: ArrayList<PayTypeEntity>?

) {
    /**
     * isSelected is the only mutable property here, so selection can be toggled in place; since
     * data-class equality includes it, two otherwise identical options stop being equal once one
     * is selected.
     */
    data class RechargeGroup(val meal_id: String?, val title: String?, val price: Double, val balance: Double,var isSelected:Boolean)

}
