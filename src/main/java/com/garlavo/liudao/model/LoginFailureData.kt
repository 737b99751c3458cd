package com.garlavo.liudao.model

/**
 * 第三方登录未能直接登录时的状态：type 1 需绑定手机号（带 openId 与微信授权 code），type 2 更换了设备需验证码登录
 */
data class LoginFailureData(val openId: String?, val code: String?, val type: Int)
