package com.garlavo.liudao.model

/**
 * 错误状态描述
 */
data class UpdateAvatarFailure(
    val headImage: String?,//头像
    val headImage2: String?,
    val headBlurImage: String?,//模糊头像
    val headOriginImage: String?,//原始头像
    val hide: Int,
    val errInfo: String?,
    val errCode: String?
)
