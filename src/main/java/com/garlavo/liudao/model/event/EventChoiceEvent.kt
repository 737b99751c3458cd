/*
 * Event value carrying sex and city id choices, either possibly null.
 */
package com.garlavo.liudao.model.event

data class EventChoiceEvent(val sex: Int?, val cityId: Int?)
