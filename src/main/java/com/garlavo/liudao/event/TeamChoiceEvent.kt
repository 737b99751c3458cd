/*
 * Carries nullable sex and cityId, with equality and copy generated from both.
 */
package com.garlavo.liudao.event

data class TeamChoiceEvent(
        val sex: Int?,
        val cityId: Int?
)
