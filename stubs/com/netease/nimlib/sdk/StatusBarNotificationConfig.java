package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: how new messages are shown in the status
 * bar. The in-process service keeps it in the SDKOptions.
 */
public class StatusBarNotificationConfig {
    public Class<? extends android.app.Activity> notificationEntrance;
    public int notificationSmallIconId;
    public int notificationColor;
    public String notificationSound;
    public boolean notificationFolded;
    public boolean downTimeEnableNotification;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean showBadge = true;
}
