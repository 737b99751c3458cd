/*
 * Pairs a user id string with a Long activity time, and is not Parcelable.
 */
package com.garlavo.liudao.model.entity

data class ActiveUserEntity(
        val user_id: String?,
        val act_time: Long
)
