package com.garlavo.liudao.model.entity;

/**
 * 未读消息数：消息 tab 上的总数、其中的通知数，以及破冰、申请、印象各自的未读数
 */
public class MsgUnreadEntity {
    private int totalUnread;
    private int noticeUnread;
    private int icebreak;
    private int request;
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

    public int getIcebreak() {
        return icebreak;
    }

    public int getRequest() {
        return request;
    }

    public Impression getImpression() {
        return impression;
    }

    /**
     * 印象页各 tab 的未读数
     */
    public static class Impression {
        private int tab_2;

        public int getTab_2() {
            return tab_2;
        }
    }
}
