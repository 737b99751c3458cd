/*
 * Holds the result of an IP-location lookup; every field is a nullable string.
 */
package com.garlavo.liudao.model

data class IPLocationResult(
    val status: String?,
    val province: String?,
    val city: String?,
    val adcode: String?,
    val rectangle: String?
)
