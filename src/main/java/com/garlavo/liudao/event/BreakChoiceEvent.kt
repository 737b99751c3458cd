/*
 * Holds three nullable integers, sex, status and cityId, each independently optional.
 */
package com.garlavo.liudao.event

data class BreakChoiceEvent(
        val sex: Int?,
        val status: Int?,
        val cityId: Int?
)
