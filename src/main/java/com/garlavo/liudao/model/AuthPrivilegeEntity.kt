package com.garlavo.liudao.model

/**
 * 认证福利实体类
 */
data class AuthPrivilegeEntity(
    val image : Int,
    val title : String?
)
