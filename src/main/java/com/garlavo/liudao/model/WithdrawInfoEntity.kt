/*
 * Immutable holder for one withdrawal record; being a data class, it compares, hashes and copies
 * by all seven fields.
 */
package com.garlavo.liudao.model

data class WithdrawInfoEntity(val amount: Double,
                              val poundage: Double,
                              val alipay_account: String?,
                              val alipay_realname: String?,
                              val rule: String?,
                              val status: Int,
                              val type: Int
)
