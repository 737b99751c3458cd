/*
 * Wraps a single string identifier that may be null, compared by value as a data class.
 */
package com.garlavo.liudao.model.entity

data class RedPacketEntity(
        val redpacket_id: String?
)
