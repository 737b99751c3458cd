/*
 * One payment type; only isSelected is mutable, so selection can change in place.
 */
package com.garlavo.liudao.model

data class PayTypeEntity(
    val name: String?,
    val channel: String?,
    val logo: String?,
    var isSelected: Boolean
)
