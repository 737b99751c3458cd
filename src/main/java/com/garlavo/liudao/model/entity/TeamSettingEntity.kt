/*
 * Holds team privacy switches as Ints, a gift price and display texts, with a nullable tag list.
 */
package com.garlavo.liudao.model.entity

import java.util.ArrayList

/**
 * Only gift_limit is var, so it alone can change in place.
 */
data class TeamSettingEntity(
    val main_switch: Int,// 主开关
    val focus_only: Int,// 是否只让互相关注的人看到
    val my_location: Int,// 是否可以让对方看到我的位置
    val my_often_city: Int,// 他人是否可以看到我的常在城市
    val p2p_accept: Int,// 是否接受陌生人的常旅
    var gift_limit: Int,// 是否同意收心礼限制
    val gift_price: Double,
    val tittle: String?,
    val hint: String?,
    val tags: ArrayList<String>?,
    val button_name: String?,
    val p2p_photo: Int,// 是否同意点击查看队友头像
)
