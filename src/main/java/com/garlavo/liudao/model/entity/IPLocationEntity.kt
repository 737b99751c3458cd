/*
 * Groups five nullable strings: status, province, city, adcode and rectangle.
 */
package com.garlavo.liudao.model.entity

data class IPLocationEntity(
        val status: String?,
        val province: String?,
        val city: String?,
        val adcode: String?,
        val rectangle: String?
)
