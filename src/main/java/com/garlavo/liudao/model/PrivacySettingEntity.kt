/*
 * Immutable data class holding six integer privacy values, compared by value equality.
 */
package com.garlavo.liudao.model

data class PrivacySettingEntity(
    val default_head: Int,
    val show_headimg: Int,
    val show_homepage: Int,
    val show_wechat: Int
,
    val show_video: Int,
    val show_distance: Int
)
