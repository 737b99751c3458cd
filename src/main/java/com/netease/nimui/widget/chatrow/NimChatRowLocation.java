/*
 * Shows a location message as its address text. The base constructor inflates the received or sent
 * layout and then findViews fetches the address view. On each bind, bindContent sets the address
 * and calls updateMessageStatus. That method toggles the spinner and failure icon for outgoing
 * messages and then may send a read receipt.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.R;

/**
 * The chat row use to display a location message which user sent or received.
 *
 * see: {@link LocationAttachment LocationAttachment}
 *
 */
public class NimChatRowLocation extends NimChatRow {

    // 视图控件
    private TextView addressText;

    public NimChatRowLocation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRowLocation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NimChatRowLocation(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {

        // Only MsgDirectionEnum.In picks the received layout; any other direction gets the sent
        // layout.
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ?
                R.layout.nim_row_received_location : R.layout.nim_row_sent_location, this);
    }

    @Override
    public void findViews() {

        addressText = (TextView) findViewById(R.id.tv_chat_location);

    }

    @Override
    public void bindContent() {

        // The cast assumes this row is only bound to messages whose attachment is a
        // LocationAttachment.
        LocationAttachment attachment = (LocationAttachment) message.getAttachment();

        addressText.setText(attachment.getAddress());

        updateMessageStatus();
    }

    @Override
    public void onBubbleClick() {

    }

    /**
     * Incoming messages skip the switch, so their loadingView and failureImage keep whatever state
     * the layout gave them.
     */
    public void updateMessageStatus() {
        if (message.getDirect() == MsgDirectionEnum.Out) {
            switch (message.getStatus()) {
                case fail:
                    loadingView.setVisibility(View.GONE);
                    failureImage.setVisibility(View.VISIBLE);
                    break;
                case sending:
                    loadingView.setVisibility(View.VISIBLE);
                    failureImage.setVisibility(View.GONE);
                    break;
                default:
                    loadingView.setVisibility(View.GONE);
                    failureImage.setVisibility(View.GONE);
            }
        }

        // Runs for both directions. The base check only lets it send for the last incoming,
        // non-private P2P message.
        sendReadReceipt(); //发送已读回执
    }
}
