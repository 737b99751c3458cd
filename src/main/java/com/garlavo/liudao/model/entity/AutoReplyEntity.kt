package com.garlavo.liudao.model.entity

/**
 * 自动回复信息
 */
data class AutoReplyEntity(
    val reply_text: String?, // 回复内容
    val is_private: Int, // 私密自动回复
    val status: Int
)
