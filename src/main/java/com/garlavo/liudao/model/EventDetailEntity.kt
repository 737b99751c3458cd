/*
 * Bundles an event detail, paged joiners and entered users, each of which may be null.
 */
package com.garlavo.liudao.model

import com.garlavo.liudao.model.entity.MultiPageEntity

data class EventDetailEntity(
        val joiners: MultiPageEntity<EventJoinEntity>?,
        val entered: ArrayList<EventJoinedUser>?,
        val detail: TeamEventEntity?

)
