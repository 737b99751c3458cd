/*
 * Wraps one nullable redpacket_id string as an immutable data class.
 */
package com.garlavo.liudao.model

data class GiveRPEntity(val redpacket_id: String?)
