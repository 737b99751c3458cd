/*
 * Pairs an id and nullable url with an Int using field that, unlike the others, can be reassigned.
 */
package com.garlavo.liudao.model.entity

data class UserBgListEntity(val id: Int, val url: String?, var using: Int)
