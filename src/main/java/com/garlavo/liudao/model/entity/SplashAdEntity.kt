/*
 * Holds the fields of one splash ad record, with snake_case names kept as they stand.
 */
package com.garlavo.liudao.model.entity

data class SplashAdEntity(
    val id: String?,
    val img_android: String?,
    val img_android_2: String?,
    val title: String?,
    val jump_url: String?
)
