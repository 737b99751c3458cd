package com.garlavo.liudao.model.entity

/**
 * 提现规则
 */
data class WithdrawInfoEntity(
        val amount: Double,
        val poundage: Double,
        val account: String?,
        val realname: String?,
        val rule: String?,
        val status: Int,
        val type: Int
)
