package com.garlavo.liudao.model.entity

/**
 * 创建banner条目数据的实体类
 */
data class BannerListEntity(
        val banner_id: Int,
        val position: Int,
        val image: String?,
        val link: String?,
        val is_vip: Int,
        val is_auth: Int,
        val is_partne: Int
)
