package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a conversation in the recent list: its peer
 * (or team) id, its latest message and how many received messages are unread.
 */
public class RecentContact implements Serializable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String recentMessageId;
    private long time;
    private int unreadCount;

    public RecentContact(String contactId, SessionTypeEnum sessionType, String recentMessageId, long time, int unreadCount) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.recentMessageId = recentMessageId;
        this.time = time;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
