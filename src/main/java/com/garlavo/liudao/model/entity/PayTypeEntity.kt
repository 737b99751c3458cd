/*
 * Holds a payment type: nullable text fields plus isSelected, its only mutable field.
 */
package com.garlavo.liudao.model.entity

data class PayTypeEntity(
    val name: String?,
    val channel: String?,
    val logo: String?,
    var isSelected: Boolean
)
