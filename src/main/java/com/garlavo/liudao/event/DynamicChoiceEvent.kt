/*
 * Pairs nullable sex and cityId with a type that is never null.
 */
package com.garlavo.liudao.event

data class DynamicChoiceEvent(
        val sex: Int?,
        val cityId: Int?,
        val type: Int
)
