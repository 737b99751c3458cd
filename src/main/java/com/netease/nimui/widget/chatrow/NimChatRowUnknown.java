/*
 * Fallback row for messages that no other row type handles: it always shows a fixed localised
 * string, whatever the content. It sends a read receipt on bind so the message still counts as
 * seen, and ignores taps.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.ResourceIds.IdIds;
import com.netease.nimui.ResourceIds.LayoutIds;
import com.netease.nimui.ResourceIds.StringIds;
import com.netease.nimui.adapter.ChatAdapter;

public class NimChatRowUnknown extends NimChatRow {

    private TextView contentView;

    public NimChatRowUnknown(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRowUnknown(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NimChatRowUnknown(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(LayoutIds.nim_row_received_unknown, this);
    }

    @Override
    public void findViews() {
        contentView = (TextView) findViewById(IdIds.tv_chat_content);
    }

    @Override
    public void bindContent() {
        // The message body is never read; the string resource replaces it.
        contentView.setText(context.getString(StringIds.unknown_message_type));

        sendReadReceipt();
    }

    @Override
    public void onBubbleClick() {
    }
}
