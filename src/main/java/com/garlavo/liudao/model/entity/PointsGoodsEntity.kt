/*
 * Holds one goods item: nullable text fields and three non-null Int fields.
 */
package com.garlavo.liudao.model.entity

data class PointsGoodsEntity(
    val goods_id: String?,
    val image: String?,
    val title: String?,
    val desc: String?,
    val integral: Int,
    val exchange_num: Int,
    val available: Int

)
