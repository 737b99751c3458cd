/*
 * Pairs an integer image value with an optional title as one immutable item.
 */
package com.garlavo.liudao.model

data class MenuListEntity(
        val image: Int,
        val title: String?
)
