package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: per-message switches. The in-process
 * service reads enableUnreadCount (whether a received message counts as unread); the rest are kept.
 */
public class CustomMessageConfig implements Serializable {
    public boolean enableHistory = true;
    public boolean enableRoaming = true;
    public boolean enableSelfSync = true;
    public boolean enablePush = true;
    public boolean enablePushNick = true;
    public boolean enableUnreadCount = true;
    public boolean enableRoute = true;
}
