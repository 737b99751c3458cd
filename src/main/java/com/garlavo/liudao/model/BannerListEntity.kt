/*
 * Carries one banner as an integer id plus nullable image and link strings.
 */
package com.garlavo.liudao.model

data class BannerListEntity(
    val banner_id: Int,
    val image: String?,
    val link: String?
)
