/*
 * Immutable value pairing a nullable album id with a non-null integer type.
 */
package com.garlavo.liudao.event

data class AlbumChangeEvent(
    val albumId: String?,
    val type: Int
)
