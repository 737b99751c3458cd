/*
 * Holds optional WeChat and QQ values, both defaulting to null.
 */
package com.garlavo.liudao.model

data class WechatViewShow(
        val wechat: String? = null,
        val qq: String? = null
)
