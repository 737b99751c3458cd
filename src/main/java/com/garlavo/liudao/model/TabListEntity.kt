/*
 * Pairs a tab's id with its title, both possibly null.
 */
package com.garlavo.liudao.model

data class TabListEntity(
    val id: String?,
    val title: String?
)
