/*
 * Pairs an amount with a selection flag, the only field that can change after construction.
 */
package com.garlavo.liudao.model

data class BreakRewardEntity(val money:Double,var isSelected:Boolean)
