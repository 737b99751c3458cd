/*
 * Holds one record of integer flags, money amounts and optional status values, with no logic of
 * its own.
 */
package com.garlavo.liudao.model

/**
 * As a data class, equality and copy() cover every field; the var ones can change in place, the
 * rest only through copy().
 */
data class UserAccessEntity(
    val show_homepage: Int,
    val show_headimg: Int,
    var show_album_1: Int,
    var show_album_2: Int,
    var show_album_3: Int,
    var show_album_4: Int,
    val album_1_pay: Double,
    val album_2_pay: Double,
    val album_3_pay: Double,
    val album_4_pay: Double,
    val show_wechat: Int,
    val wechat_money: Double,
    var show_wechat_pay: Int,
    var show_im_pay: Int,
    val show_distance: Int,
    val have_chat: Int?,
    val have_impression: Int?,
    val have_im_unlock: Int?,
    val have_message_me: Int?,
    var im_status: Int?,
    val auto_reply: Int?,
    val grade: Int,
    val wechat: String?,
    val teamp2p_forbid_status: Int?,
    val teamp2p_expire_tips: String?,
    val im_forbid_status: Int
)
