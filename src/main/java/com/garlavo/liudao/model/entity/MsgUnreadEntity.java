/*
 * A plain holder of unread counts: all fields are private, only totalUnread has a setter, and the
 * counts for the three categories come as nested Impression objects with two tab counts each.
 */
package com.garlavo.liudao.model.entity;

/**
 * 未读消息数：消息 tab 上的总数、其中的通知数，以及破冰、申请、印象各自的未读数
 */
public class MsgUnreadEntity {
    private int totalUnread;
    private int noticeUnread;
    /**
     * These three stay null until set, so callers must check them before reading their tabs; the
     * int counts default to 0.
     */
    private Impression icebreak;
    private Impression request;
    private Impression impression;

    public int getTotalUnread() {
        return totalUnread;
    }

    public void setTotalUnread(int totalUnread) {
        this.totalUnread = totalUnread;
    }

    public int getNoticeUnread() {
        return noticeUnread;
    }

    public Impression getIcebreak() {
        return icebreak;
    }

    public Impression getRequest() {
        return request;
    }

    public Impression getImpression() {
        return impression;
    }

    /**
     * 印象、破冰、申请页各 tab 的未读数
     */
    public static class Impression {
        private int tab_1;
        private int tab_2;
        public int getTab_1() {
            return tab_1;
        }

        public int getTab_2() {
            return tab_2;
        }
    }
}
