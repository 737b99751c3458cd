/*
 * Holds one bill record; every field is nullable text except the integer cg_type.
 */
package com.garlavo.liudao.model.entity

data class PointsBillEntity(
    val log_id: String?,
    val create_time: String?,
    val cg_type: Int,
    val remark: String?,
    val change: String?
)
