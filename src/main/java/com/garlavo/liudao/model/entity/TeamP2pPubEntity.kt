/*
 * Holds an inviter avatar, the invitee's profile, Int switch flags, a gift price, a theme and a
 * nested hint; as a data class it gets value equality and copy.
 */
package com.garlavo.liudao.model.entity

data class TeamP2pPubEntity(
    val invitor_headimg: String?,
    val user_id: String?,
    val invitee_headimg: String?,
    val invitee_nickname: String?,
    val invitee_sex: Int,// 性别
    val invitee_birth: String?,
    val invitee_job: String?,
    val p2p_accept: Int,// 是否接受陌生人的常旅
    val gift_limit: Int,// 是否同意收心礼限制
    val p2p_photo: Int,// 是否同意点击查看队友头像
    val gift_price: Double,
    val theme_id: Int?,// 主题id
    val theme_name: String?,
    val create_datetime_status: Int,// 是否可点击时间的状态
    val hint: Hint?,
    val reply_msg: String?// 回复的话
){
    /**
     * Both fields are nullable, so either may be missing.
     */
    data class Hint(val string: String?, val gift: String?)
}
