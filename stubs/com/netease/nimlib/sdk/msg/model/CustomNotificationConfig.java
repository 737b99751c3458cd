package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: switches of a custom notification, kept with
 * it.
 */
public class CustomNotificationConfig implements Serializable {
    public boolean enablePush = true;
    public boolean enablePushNick = true;
    public boolean enableUnreadCount = true;
}
