/*
 * Wraps a list of reward entries, and the list itself may be null.
 */
package com.garlavo.liudao.model

import java.util.ArrayList
import com.garlavo.liudao.model.entity.BreakRewardEntity

data class BreakPublishEntity(val reward:ArrayList<BreakRewardEntity>?)
