/*
 * Holds one session list row: a NIM session id and type, time, latest message, unread count and
 * optional team entry.
 */
package com.garlavo.liudao.model.entity

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

data class SessionListEntity(
        val sessionId: String?,
        val sessionType: SessionTypeEnum,
        var time: Long,
        var message: IMMessage?,
        var unreadCount: Int,
        var p2pTeam: TeamP2PListEntity?)
