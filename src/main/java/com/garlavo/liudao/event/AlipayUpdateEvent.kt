/*
 * Carries a nullable account and name; data-class equality compares both fields.
 */
package com.garlavo.liudao.event

data class AlipayUpdateEvent(
        val account: String?,
        val name: String?
)
