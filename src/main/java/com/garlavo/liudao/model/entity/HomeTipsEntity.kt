/*
 * Carries one tip's identifier, text and url, each of which may be null.
 */
package com.garlavo.liudao.model.entity

data class HomeTipsEntity(
        val tip_id: String?,
        val text: String?,
        val url: String?
)
