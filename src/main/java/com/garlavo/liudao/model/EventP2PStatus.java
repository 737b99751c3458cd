/*
 * Defines the int codes for each state a point-to-point event invitation can reach, from sending
 * through acceptance, time-change requests, cancellation by either side, timeouts and finishing.
 * All eighteen values differ, so one code names exactly one state. Constants whose names describe
 * cancelling, denying or timing out carry negative values, and all the others are positive.
 */
package com.garlavo.liudao.model;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers below add
 * nothing, and an implementing class can use the names unqualified.
 */
public interface EventP2PStatus {
    /**
     * 邀请已发送
     */
    public static final int STATUS_INVITED = 101;
    /**
     * 邀请被拒绝或取消接受方主动取消（或未通过主动取消）
     */
    public static final int STATUS_INVITER_CANCEL = -104;
    /**
     * 超时未回复，系统默认取消邀请
     */
    public static final int STATUS_INVITER_TIMEOUT = -105;
    /**
     * 邀请已被接受
     */
    public static final int STATUS_ACCEPTED = 202;
    /**
     * 被邀请方申请改时间
     */
    public static final int STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME = 221;
    /**
     * 被邀请方取消
     */
    public static final int STATUS_ACCEPTED_INVITEE_CANCEL = -211;
    /**
     * 被邀请方取消 邀请方可取消 ok（同意）
     */
    public static final int STATUS_ACCEPTED_INVITEE_CANCEL_INVITER_OK = -113;
    /**
     * 被邀请方取消 邀请方可取消 no (不同意)
     */
    public static final int STATUS_ACCEPTED_INVITEE_CANCEL_INVITER_NO = -114;
    /**
     * 邀请方取消
     */
    public static final int STATUS_ACCEPTED_INVITER_CANCEL = -112;
    /**
     * 邀请方取消 被邀请方可取消 ok（同意）
     */
    public static final int STATUS_ACCEPTED_INVITER_CANCEL_INVITEE_OK = -215;
    /**
     * 邀请方取消 被邀请方可取消 no (不同意)
     */
    public static final int STATUS_ACCEPTED_INVITER_CANCEL_INVITEE_NO = -216;
    /**
     * 邀请方同意申请改时间
     */
    public static final int STATUS_ACCEPTED_INVITER_ACCEPTED_CHANGE_TIME = 122;
    /**
     * 邀请方拒绝申请改时间
     */
    public static final int STATUS_ACCEPTED_INVITER_DENIED_CHANGE_TIME = -123;
    /**
     * 邀请方不处理申请改时间
     */
    public static final int STATUS_ACCEPTED_INVITER_CHANGE_TIME_TIMEOUT = -124;
    /**
     * 接受方拒绝邀请
     */
    public static final int STATUS_DENIED = -203;
    /**
     * 局已完成，礼物已发送
     */
    public static final int STATUS_FINISH_GIFT_GIVEN = 131;
    /**
     * 局已完成，礼物未发送
     */
    public static final int STATUS_FINISH_GIFT_NOT_GIVEN = 132;
    /**
     * 局已完成，等待处理
     */
    public static final int STATUS_FINISH_HANDLE_WAITING = 133;
}
