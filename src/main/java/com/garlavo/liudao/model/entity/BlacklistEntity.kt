/*
 * Holds one blacklist entry: aim_user, nickname and headimg, all nullable.
 */
package com.garlavo.liudao.model.entity

data class BlacklistEntity(
        val aim_user: String?,
        val nickname: String?,
        val headimg: String?
)
