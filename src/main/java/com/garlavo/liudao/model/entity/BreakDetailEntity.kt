/*
 * Pairs a nullable BreakListEntity detail with nullable MultiPageEntity publishes.
 */
package com.garlavo.liudao.model.entity

data class BreakDetailEntity(
        val detail: BreakListEntity?,
        val publishes: MultiPageEntity<BreakSubmitEntity>?
)
