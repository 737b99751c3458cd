package com.garlavo.liudao.model.entity

/**
 * 车队详情
 */
data class TeamDetailEntity (
        val joiners:MultiPageEntity<TeamJoinEntity>?,
        val entered:ArrayList<TeamEnteredEntity>?,
        val detail:TeamListEntity?
)
