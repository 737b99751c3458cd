/*
 * Holds a nullable token and user record; Gson reads user from key base_info.
 */
package com.garlavo.liudao.model

import com.google.gson.annotations.SerializedName
import com.garlavo.liudao.model.entity.UserInfoEntity

data class LoginInfoEntity(
        val token: String?,
        @SerializedName("base_info")
        val user: UserInfoEntity?
)
