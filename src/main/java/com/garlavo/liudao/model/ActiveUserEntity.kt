/*
 * Pairs a nullable user id with a Long act_time.
 */
package com.garlavo.liudao.model

data class ActiveUserEntity(
    val user_id: String?,
    val act_time: Long
)
