package com.garlavo.liudao.model

/**
 * Every part may be null when the response omits it; callers must check each before use.
 */
data class EventDetailEntity(
        val joiners: MultiPageEntity<EventJoinEntity>?,
        val entered: ArrayList<EventJoinedUser>?,
        val detail: TeamEventEntity?

)
