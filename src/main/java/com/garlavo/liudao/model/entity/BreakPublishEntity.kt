/*
 * Wraps a nullable list of reward options, so callers must handle its absence.
 */
package com.garlavo.liudao.model.entity

data class BreakPublishEntity (
    val reward: ArrayList<BreakRewardEntity>?
)
