package com.garlavo.liudao.model.entity

/**
 * 认证信息
 */
data class CarAuthEntity(
    val auth_id: String?,
    val auth_code: String?

) {
}
