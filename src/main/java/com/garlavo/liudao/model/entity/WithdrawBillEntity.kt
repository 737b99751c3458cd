package com.garlavo.liudao.model.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Des:提现明细
 */

@Parcelize
data class WithdrawBillEntity constructor(
        val withdraw_id: String?,
        val create_time: String?,
        //提现金额
        val amount: Double,
        //手续费
        val poundage: Double,
        //支付宝账号
        val account: String?,
        //实名认证
        val title: String?,
        //备注
        val remark: String?,
        //0:已提交, 1:成功, -1:失败, 2:正在审核
        val status:Int,
        //0-流到-->支付宝提现 1-推广-->可提现余额
        val type:Int
):Parcelable
