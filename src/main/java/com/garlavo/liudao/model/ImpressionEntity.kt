/*
 * Holds one label with its count, and its percent kept as text.
 */
package com.garlavo.liudao.model

data class ImpressionEntity(
    val label_id: Int?,
    val label: String?,
    val num: Int,
    val percent: String?
)
