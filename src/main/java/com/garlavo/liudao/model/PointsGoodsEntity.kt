package com.garlavo.liudao.model

/**
 * 积分商品实体类
 */
data class PointsGoodsEntity(
    val goods_id: String?,
    val image: String?,
    val title: String?,
    val desc: String?,
    val integral: Int,
    val exchange_num: Int,
    val available: Int
)
