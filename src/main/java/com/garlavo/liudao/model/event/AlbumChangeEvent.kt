/*
 * Event value carrying a nullable album id and an integer change type.
 */
package com.garlavo.liudao.model.event

data class AlbumChangeEvent(val albumId: String?, val type: Int)
