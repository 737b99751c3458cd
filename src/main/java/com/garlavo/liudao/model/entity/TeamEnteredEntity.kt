/*
 * One entered user's id and head image, listed in TeamDetailEntity.entered.
 */
package com.garlavo.liudao.model.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills headImage from the JSON key "headimg".
 */
data class TeamEnteredEntity (
        val user_id:String?,
        @SerializedName("headimg")
        val headImage:String?
)
