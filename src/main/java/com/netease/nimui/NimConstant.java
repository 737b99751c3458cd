/*
 * String keys and integer codes for the chat UI, held as compile-time constants so callers can
 * compare against fixed values.
 */
package com.netease.nimui;

public class NimConstant {
    public static final String IS_SYSTEM = "system";
    public static final String IS_SERVICE = "custom";
    public static final String IS_EVENT = "team";
    public static final String IS_BREAK = "icebreak";
    public static final String IS_PRIVATE = "is_private";
    public static final String IS_DESTROY = "is_destroy";
    public static final String IS_PHOTOGRAPH = "is_photograph";
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_CHAT_TYPE = "chat_type";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "nim_expression_id";
    public static final String MESSAGE_ATTR_READ = "nim_message_read";

    /**
     * Chat types are 1 for single and 2 for group.
     */
    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_GROUP = 2;

    /**
     * Notification codes reuse the values 1 and 2 that the chat types also use, so a bare number
     * only has meaning once the caller knows which set it came from.
     */
    public static final int NOTIFICATION_RP_RECEIVED = 1;           //收到红包
    public static final int NOTIFICATION_PRIVATE_READ = 2;          //私戳是否阅读
    public static final int NOTIFICATION_EVENT_P2P_STATUS = 3;
}
