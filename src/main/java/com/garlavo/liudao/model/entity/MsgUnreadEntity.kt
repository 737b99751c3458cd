package com.garlavo.liudao.model.entity

/**
 * Unread counts of the message tab: the total the bottom bar shows (IM sessions plus notices), the notices'
 * share of it, and per message centre the counts of its two tabs.
 */
data class MsgUnreadEntity(
        var totalUnread: Int = 0,
        var noticeUnread: Int = 0,
        var request: TabUnread? = null,
        var impression: TabUnread? = null,
        var icebreak: TabUnread? = null) {

    data class TabUnread(val tab_1: Int, val tab_2: Int)
}
