/*
 * Pairs an Int image with a nullable title, as plain data.
 */
package com.garlavo.liudao.model.entity

data class AuthPrivilegeEntity(
    val image: Int,
    val title: String?
)
