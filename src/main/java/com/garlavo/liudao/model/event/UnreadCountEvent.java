/*
 * Holds five unread counters; the total is its own field, not summed here.
 */
package com.garlavo.liudao.model.event;

public class UnreadCountEvent {
    public int totalUnreadCount;
    public int applyUnreadCount;
    public int dynamicUnreadCount;
    public int incomeUnreadCount;
    public int impressUnreadCount;
}
