/*
 * Holds one user's list-row profile data, with its album entries nested as Album values; no logic
 * runs here.
 */
package com.garlavo.liudao.model.entity

/**
 * Only is_focus is a var, so it can change in place; generated equals and hashCode include it, so
 * an instance's hash changes after a change.
 */
data class UserListEntity(
    val user_id: String?,
    val headimg: String?,
    val head_auth: Int,
    val album_auth: Int,
    val wechat_auth: Int,
    val nickname: String?,
    val sex: Int,
    val age: Int,
    val year: String?,
    val birth: String?,
    val job_name: String?,
    val is_online: Int,
    val active_status: String?,
    val distance: Double,
    val height: String?,
    val weight: String?,
    val style: String?,
    val city_name: String?,
    val album_num: Int,
    val other_album_count: Int,
    val album_arr: ArrayList<Album>?,
    val brand_name: String?,
    val brand_ico: String?,
    val has_video: Int,
    val is_vip: Int,
    val is_blur: Int,
    val focus_id: String?,
    var is_focus: Int,
    val date: String?,
    val date_count: Int?
) {
    /**
     * Element type of album_arr; entries with equal fields compare equal.
     */
    data class Album(
        val source_type: Int,
        val source_url: String?,
        val is_mask: Int
    )
}
