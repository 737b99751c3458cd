/*
 * Shows a centred tip row whose content can hold different text for each side. The sender sees the
 * text before the separator, and everyone else sees the text after it. Taps are ignored.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.ResourceIds.IdIds;
import com.netease.nimui.ResourceIds.LayoutIds;
import com.netease.nimui.adapter.ChatAdapter;

public class NimChatRowTip extends NimChatRow {

    private TextView contentView;

    public NimChatRowTip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRowTip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NimChatRowTip(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(LayoutIds.nim_row_received_tip, this);
    }

    @Override
    public void findViews() {
        contentView = (TextView) findViewById(IdIds.tv_chat_content);
    }

    @Override
    public void bindContent() {
        String content = message.getContent();
        String leftContent = null;
        String rightContent = null;

        // 内容格式: 发送方文本$$$接收方文本
        if (content != null) {
            // The content is split on the literal "$$$". "A$$$B" gives A to the sender and B to
            // the other side, and "$$$B" gives an empty string and B. "A" or "A$$$" yields a
            // single part that both sides see. Content made only of separators, such as "$$$",
            // splits to nothing, so both sides get it unchanged.
            String[] data = content.split("\\$\\$\\$");
            if (data.length >= 2) {
                leftContent = data[0];
                rightContent = data[1];
            } else if (data.length == 1) {
                leftContent = data[0];
                rightContent = data[0];
            } else {
                leftContent = content;
                rightContent = content;
            }
        }

        // Only outgoing messages take the left part; every other direction takes the right part.
        // Null content leaves both parts null.
        content = message.getDirect() != MsgDirectionEnum.Out ? rightContent : leftContent;

        contentView.setText(content);
    }

    @Override
    public void onBubbleClick() {
    }
}
