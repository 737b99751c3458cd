/*
 * Event value carrying sex, status and city id choices, each possibly null.
 */
package com.garlavo.liudao.model.event

data class BreakChoiceEvent(val sex: Int?, val status: Int?, val cityId: Int?)
