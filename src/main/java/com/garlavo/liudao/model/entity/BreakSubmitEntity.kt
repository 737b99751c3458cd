/*
 * Holds one published entry as Gson reads it from JSON, where each property name is its own key
 * except headImage, which is read from "headimg".
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

/**
 * Properties declared var (view, praise, evaluate, reason and appeal fields) can be updated in
 * place after parsing, while the rest stay fixed.
 */
data class BreakSubmitEntity(
        val publish_id: String?,
        val create_time: String?,
        val user_id: String?,
        val nickname: String?,
        @SerializedName("headimg")
        val headImage: String?,
        val album_auth: Int,
        val is_vip: Int,
        val sex: Int,
        val age: Int,
        val year: String?,
        val job_name: String?,
        val anonymous: Int,
        val is_self: Int,
        var look_num: Int,
        val allow_look: Int,
        var is_look: Int,
        var praise_num: Int,
        var is_praise: Int,
        val media: ArrayList<AlbumListEntity>?,
        var evaluate: Int,
        var reason: String?,
        var appeal: Int,
        val type: Int) {

}
