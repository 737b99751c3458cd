/*
 * One reward amount; isSelected is a var, changeable after construction.
 */
package com.garlavo.liudao.model.entity

data class BreakRewardEntity (
    val money: Double,
    var isSelected: Boolean
)
