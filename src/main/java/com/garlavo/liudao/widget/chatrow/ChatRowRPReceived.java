/*
 * Renders the one-line notice that a red packet was claimed. Incoming messages say the other side
 * claimed the user's packet, and outgoing ones say the user claimed the named sender's packet. In
 * both texts the last two characters, 红包, are colored red.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.RPReceivedAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

/**
 * 收到红包
 */

public class ChatRowRPReceived extends NimChatRow {

    protected RPReceivedAttachment attachment;

    private TextView statusView;

    public ChatRowRPReceived(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    public ChatRowRPReceived(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowRPReceived(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(R.layout.chat_row_red_packet_received, this);
    }

    @Override
    public void onBubbleClick() {
    }

    @Override
    public void findViews() {
        statusView = (TextView) findViewById(R.id.tv_rp_received);
    }

    @Override
    public void bindContent() {
        attachment = (RPReceivedAttachment) message.getAttachment();

        // String concatenation binds tighter than the ternary, so the username appears only in the
        // outgoing text.
        SpannableStringBuilder text = new SpannableStringBuilder(message.getDirect() == MsgDirectionEnum.In ?
                "对方领取了你的红包" : "我领取了" + attachment.getUsername() + "的红包");
        // For username "Lee" the text "我领取了Lee的红包" has length 10, so the red span covers
        // characters 8 to 10.
        text.setSpan(new ForegroundColorSpan(Color.rgb(243, 94, 92)),
                text.length() - 2, text.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        statusView.setText(text);
    }
}
