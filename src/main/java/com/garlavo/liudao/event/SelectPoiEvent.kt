/*
 * Name, detail and coordinates, all nullable yet every argument required, since none has a
 * default.
 */
package com.garlavo.liudao.event

data class SelectPoiEvent(
    val name: String?,
    val detail: String?,
    val latitude: Double?,
    val longitude: Double?
)
