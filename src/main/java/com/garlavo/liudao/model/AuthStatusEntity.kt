package com.garlavo.liudao.model

/**
 * 认证信息实体类
 */

// 0：未认证 1：认证中 2: 认证成功 3: 认证失败
data class AuthStatusEntity(
    val authDesc: String? = null
    , val authVideo: String? = null
    , val videoCover: String? = null
    , val brandLogo: String? = null
    , val type: Int = 0
)
