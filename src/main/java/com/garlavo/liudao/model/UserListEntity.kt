/*
 * Carries one user's profile fields as a list entry; when read with Gson, the JSON key headimg
 * fills headImage and, by default, every other key matches its property name.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName

/**
 * Only is_focus is a var, so follow state can change on an existing entry; date_count is the one
 * nullable field.
 */
data class UserListEntity(
        val user_id: String,
        @SerializedName("headimg")
        val headImage: String,
        val head_auth: Int,
        val album_auth: Int,
        val wechat_auth: Int,
        val nickname: String,
        val sex: Int,// 1男2女
        val age: Int,
        val year:String,
        val birth:String,
        val job_name:String,
        val is_online: Int,
        val active_status: String,
        val distance: Double,
        val height: String,
        val weight: String,
        val style: String,
        val city_name: String,
        val album_num: Int,
        val is_vip: Int,// '是否vip，0否，1是',
        val focus_id: String,
        var is_focus: Int,
        val date: String,
        val date_count: Int?

)
