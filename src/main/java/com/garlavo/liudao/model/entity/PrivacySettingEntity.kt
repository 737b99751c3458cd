/*
 * Holds eight non-null Int settings with no defaults, so every constructor call must pass all
 * eight.
 */
package com.garlavo.liudao.model.entity

data class PrivacySettingEntity(
    val default_head: Int,
    val show_headimg: Int,
    val show_homepage: Int,
    val show_wechat: Int,
    val show_video: Int,
    val show_distance: Int,
    val wechat_switch_status: Int,
    val p2p_accept: Int

)
