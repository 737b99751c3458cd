/*
 * Draws a sent or received red packet bubble with its remark, and switches to a used look once the
 * packet is claimed or has expired. Expiry is computed from the message timestamp at bind time, so
 * a row changes appearance only when it is rebound. For outgoing messages, initViews then mirrors
 * send status with the inherited loading and failure views.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.RedPacketAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

/**
 * 发出或者收到的红包
 */

public class ChatRowRedPacket extends NimChatRow {

    protected RedPacketAttachment attachment;
    protected TextView remarkView, statusView;
    protected LinearLayout packetLayout;

    public ChatRowRedPacket(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    public ChatRowRedPacket(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowRedPacket(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout
                .chat_row_received_red_packet : R.layout.chat_row_sent_red_packet, this);
    }

    @Override
    public void onBubbleClick() {
    }

    @Override
    public void findViews() {
        packetLayout = (LinearLayout) findViewById(R.id.ll_chat_rp);
        remarkView = (TextView) findViewById(R.id.tv_rp_remark);
        statusView = (TextView) findViewById(R.id.tv_rp_received);
    }

    @Override
    public void bindContent() {
        attachment = (RedPacketAttachment) message.getAttachment();

        remarkView.setText(attachment.getRemark());
        boolean isReceived = attachment.isReceived();
        // Anything more than 86,400,000 ms (24 hours) after the message time counts as expired;
        // exactly 24 hours does not. The product fits in an int.
        boolean expired = System.currentTimeMillis() - message.getTime() > 24 * 60 * 60 * 1000;

        // Claimed and expired packets share the second background; only an unclaimed packet
        // younger than a day keeps the first.
        packetLayout.setBackgroundResource(isReceived || expired ? R.drawable
                .list_chat_red_packet_top2 : R.drawable.list_chat_red_packet_top1);

        statusView.setVisibility(isReceived || expired ? VISIBLE : GONE);
        // Expired takes priority over claimed, so a packet that was both claimed and is older than
        // a day reads 已退回. The text is set even while the view is hidden.
        statusView.setText(expired ? "已退回" : "已领取");

        initViews();
    }

    public void initViews() {
        // Incoming rows leave the loading and failure views untouched here.
        if (message.getDirect() == MsgDirectionEnum.Out) {
            switch (message.getStatus()) {
                case sending:
                    loadingView.setVisibility(VISIBLE);
                    failureImage.setVisibility(GONE);
                    break;
                case fail:
                    loadingView.setVisibility(GONE);
                    failureImage.setVisibility(VISIBLE);
                    break;
                default:
                    loadingView.setVisibility(GONE);
                    failureImage.setVisibility(GONE);
                    break;
            }
        }
    }
}
