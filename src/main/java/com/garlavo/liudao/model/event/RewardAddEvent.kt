/*
 * Event object carrying a money amount as a Double; data-class equality compares instances by that
 * amount.
 */
package com.garlavo.liudao.model.event

data class RewardAddEvent(val money: Double)
