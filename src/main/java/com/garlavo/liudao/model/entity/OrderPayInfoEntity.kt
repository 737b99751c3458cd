/*
 * Holds the payment details for one order: the total and actual price, the balance amounts, a
 * default channel and the payment types on offer.
 */
package com.garlavo.liudao.model.entity

data class OrderPayInfoEntity(
    val client: Int,
    val business_id: String?,
    val default_channel: String?,
    val pay_mode: Int,
    val title: String?,
    val price: Double,     // 总金额
    val actual_price: Double,  //实付金额
    val balance: Double,       //余额
    val balance_reduce: Double, //需要余额支付金额
    val extra: Double,
    val list: ArrayList<PayTypeEntity>?
)
