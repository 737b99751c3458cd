/*
 * Lists the string codes for each kind of paid order, such as recharge, VIP, unlocks, red packets
 * and status promotion; all twelve are distinct digit strings.
 */
package com.garlavo.liudao.model;

/**
 * The codes are Strings, so compare them with equals, not ==.
 */
public interface OrderPayCategory {
    /**
     * 充值
     */
    String TYPE_RECHARGE = "100";
    /**
     * 发布局
     */
    String TYPE_EVENT_P2P = "101";
    /**
     * 发布局选城
     */
    String TYPE_SELECT_CITY = "102";
    /**
     * 发布相册加密红包
     */
    String TYPE_ALBUM_RED_PACKET = "200";
    /**
     * 解锁相册
     */
    String TYPE_ALBUM_UNLOCK = "300";
    /**
     * 解锁微信号
     */
    String TYPE_WECHAT_IM_UNLOCK = "400";
    /**
     * 充值Vip
     */
    String TYPE_RECHARGE_VIP = "500";
    /**
     * 动态状态上榜
     */
    String TYPE_BREAK_PUBLISH = "600";
    /**
     * 动态状态加量
     */
    String TYPE_BREAK_ADD_REWARD = "601";
    /**
     * 动态状态棒棒糖加强
     */
    String TYPE_BREAK_LOCK = "700";
    /**
     * 聊天红包
     */
    String TYPE_IM_RED_PACKET = "800";
    /**
     * 沿街放飞棒棒糖
     */
    String TYPE_MAP_FLYING = "900";
}
