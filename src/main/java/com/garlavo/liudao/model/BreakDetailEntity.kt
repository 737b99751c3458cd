/*
 * Pairs a nullable BreakListEntity detail with a nullable MultiPageEntity of BreakSubmitEntity, so
 * either part may be missing.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.model.entity.MultiPageEntity
import com.garlavo.liudao.model.entity.BreakListEntity
import com.garlavo.liudao.model.entity.BreakSubmitEntity

data class BreakDetailEntity(
    val detail: BreakListEntity?,
    val publishes: MultiPageEntity<BreakSubmitEntity>?
)
