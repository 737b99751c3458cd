/*
 * Wraps the single non-null p2p_id string as a data class.
 */
package com.garlavo.liudao.model

data class EventPublishBack(val p2p_id: String)
