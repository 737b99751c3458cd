/*
 * Event value carrying sex, city id and parent name choices, all nullable.
 */
package com.garlavo.liudao.model.event

data class DynamicChoiceEvent(val sex: Int?, val cityId: Int?, val parentName: String?)
