/*
 * Pairs a nullable reason text with a mutable selected flag.
 */
package com.garlavo.liudao.model

data class ReasonListEntity(
        val reason: String?,
        var isSelected: Boolean
)
