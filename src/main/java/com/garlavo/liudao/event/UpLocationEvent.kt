/*
 * City and poiName may be null, but latitude and longitude are non-null Doubles that callers must
 * supply.
 */
package com.garlavo.liudao.event

data class UpLocationEvent(
    val city: String?,
    val poiName: String?,
    val latitude: Double,
    val longitude: Double
)
