package com.garlavo.liudao.model

/**
 * 积分账单实体类
 */
data class PointsBillEntity(
    val log_id: String?,
    val create_time: String?,
    val cg_type: Int,
    val remark: String?,
    val change: Int
)
