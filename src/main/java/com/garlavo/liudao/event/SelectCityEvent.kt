/*
 * City id and name; latitude and longitude default to null, so callers may omit them.
 */
package com.garlavo.liudao.event

data class SelectCityEvent(
    val cityId: Int?,
    val city: String?,
    val latitude: Double? = null,
    val longitude: Double? = null
)
