/*
 * Holds an order's payment details: price, balance, balance_reduce, extra, pay mode, default
 * channel and a nullable list of payment types.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.model.entity.PayTypeEntity

data class OrderPayInfoEntity(
    val client: Int,
    val business_id: String?,
    val default_channel: String?,
    val pay_mode: Int,
    val title: String?,
    val price: Double,
    val balance: Double,
    val balance_reduce: Double,
    val extra: Double,
    val list: ArrayList<PayTypeEntity>?
)
