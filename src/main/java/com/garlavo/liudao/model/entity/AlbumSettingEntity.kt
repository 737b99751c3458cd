/*
 * Per numbered album 1 to 4, holds an Int show value and a Double pay amount.
 */
package com.garlavo.liudao.model.entity

data class AlbumSettingEntity(
    val show_album_1: Int,
    val show_album_2: Int,
    val show_album_3: Int,
    val show_album_4: Int,
    val album_1_pay: Double,
    val album_2_pay: Double,
    val album_3_pay: Double,
    val album_4_pay: Double,
    val ai_ident: AiAuth?,
) {
    /**
     * Nullable in the parent; one Int per album slot.
     */
    data class AiAuth(
        val album_1: Int,
        val album_2: Int,
        val album_3: Int,
        val album_4: Int
    )
}
