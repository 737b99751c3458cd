package com.garlavo.liudao.model

/**
 * Both parts are nullable: the detail and the paged submissions can each be absent independently.
 */
data class BreakDetailEntity(
    val detail: BreakListEntity?,
    val publishes: MultiPageEntity<BreakSubmitEntity>?
)
