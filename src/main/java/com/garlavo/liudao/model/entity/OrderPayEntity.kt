/*
 * Holds an order number and its payment data, which Gson reads from the order_sn, pay_sign and
 * mch_pay keys.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

data class OrderPayEntity(
    @SerializedName("order_sn")
    val orderSn: String?,
    @SerializedName("pay_sign")
    val aliPay: String?,
    @SerializedName("mch_pay")
    val wxPay: WXPayEntity?
)
