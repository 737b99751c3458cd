package com.garlavo.liudao.model.entity

/**
 * 认证状态
 */
data class AuthStatusEntity(
    val authDesc: String? = null,
    val authVideo: String? = null,
    val videoCover: String? = null,
    val showVideo: Int? = null,
    val brandLogo: String? = null,
    val type: Int = 0
)
