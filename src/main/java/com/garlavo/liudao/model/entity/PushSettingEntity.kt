/*
 * Holds eight integer settings as read-only values in a data class, which gives value-based
 * equality and copy.
 */
package com.garlavo.liudao.model.entity

data class PushSettingEntity(
        val mute: Int,
        val interact: Int,
        val income: Int,
        val impression: Int,
        val request: Int,
        val system: Int,
        val team: Int,
        val ice: Int
)
