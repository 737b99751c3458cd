package com.garlavo.liudao.model

/**
 * 用途:首页检测相关
 */
data class HomeViewCheck(
        val title: String? = null,
        val message: String? = null,
        val button: String? = null,
        val type: Int = 0
)
