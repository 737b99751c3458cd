/*
 * Carries eight non-null setting values as a data class.
 */
package com.garlavo.liudao.model

/**
 * gift_limit alone is var, so it can change after construction, and that change also alters the
 * equals and hashCode results.
 */
data class EventSettingEntity(val main_switch: Int,
                              val focus_only: Int,
                              val my_location: Int,
                              val my_often_city: Int,
                              val p2p_accept: Int,
                              var gift_limit: Int,
                              val gift_price: Double,
                              val p2p_photo: Int)
