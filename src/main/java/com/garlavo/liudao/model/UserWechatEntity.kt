/*
 * Holds a user's nullable wechat and qq_sn strings as values.
 */
package com.garlavo.liudao.model

data class UserWechatEntity(
        val wechat: String?,
        val qq_sn: String?
)
