/*
 * Carries one p2p publication's values as a data class, so equality, hashCode and copy use all ten
 * constructor properties.
 */
package com.garlavo.liudao.model

/**
 * Only the String fields and theme_id accept null; every other field must always be given a value.
 */
data class EventP2pPubEntity(val invitor_headimg: String?,
                             val user_id: String?,
                             val invitee_headimg: String?,
                             val p2p_accept: Int,
                             val gift_limit: Int,
                             val p2p_photo: Int,
                             val gift_price: Double,
                             val theme_id: Int?,
                             val theme_name: String?,
                             val create_datetime_status: Int)
