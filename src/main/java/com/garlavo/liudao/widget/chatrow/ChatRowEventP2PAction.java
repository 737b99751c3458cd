/*
 * Chat row that renders an invitation-action message from an EventP2PActionAttachment and, for
 * some action and status pairs, offers agree and refuse buttons. The row's hooks run in order:
 * onInflateView picks a received or sent layout by message direction, onFindViewById binds the
 * widgets from that layout, and onSetUpView fills them from the attachment. A click goes through
 * handleAgreeClick or handleRefuseClick. These forward the event id to the adapter's
 * itemClickListener, choosing the callback by the event status captured during setup.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.EventP2PActionAttachment;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.NimMessageAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

/**
 * 日程邀约提示消息
 */
public class ChatRowEventP2PAction extends NimChatRow {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Assigned in onSetUpView from the message's attachment and null before that.
     */
    protected EventP2PActionAttachment attachment;

    private ImageView statusActionIcon;
    private TextView statusActionText;
    private TextView statusDescText;
    private Button menuLeftButton;
    private Button menuRightButton;

    public ChatRowEventP2PAction(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowEventP2PAction(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatRowEventP2PAction(Context context, IMMessage message, NimMessageAdapter adapter) {
        super(context, message, adapter);
        // Only this message-backed constructor adds the 40px top padding.
        setPadding(0, 40, 0, 0);
    }

    @Override
    public void onInflateView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8273, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // onFindViewById looks up the same five ids whichever of the two layouts is inflated here.
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_event_p2p_action : R.layout.chat_row_sent_event_p2p_action, this);
    }

    @Override
    public void onFindViewById() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8274, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        statusActionIcon = (ImageView) findViewById(R.id.iv_status_action);
        statusActionText = (TextView) findViewById(R.id.tv_status_action);
        statusDescText = (TextView) findViewById(R.id.tv_status_desc);
        menuLeftButton = (Button) findViewById(R.id.btn_menu_left);
        menuRightButton = (Button) findViewById(R.id.btn_menu_right);
    }

    @Override
    public void onSetUpView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8275, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The cast requires the message to carry an EventP2PActionAttachment. eventStatus and
        // eventId are captured by the click lambdas below, so a click acts on the values from this
        // setup pass.
        attachment = (EventP2PActionAttachment) message.getAttachment();
        String eventId = attachment.getEventId();
        int eventStatus = attachment.getEventStatus();
        int actionType = attachment.getActionType();

        // 描述以 "$$$" 分隔：前段用于发出的消息，后段用于收到的消息
        String statusDesc = attachment.getStatusDesc();
        // Both halves start as the whole string. A null description, or one whose split yields no
        // elements such as "$$$" alone, therefore shows the full text. Example: "a$$$b" gives "a"
        // and "b"; "a" or "a$$$" gives "a" for both.
        String statusDescIn = statusDesc;
        String statusDescOut = statusDesc;
        if (statusDesc != null) {
            String[] descSplitArray = statusDesc.split("\\$\\$\\$");
            if (descSplitArray.length >= 2) {
                statusDescIn = descSplitArray[0];
                statusDescOut = descSplitArray[1];
            } else if (descSplitArray.length == 1) {
                statusDescIn = statusDescOut = descSplitArray[0];
            }
        }

        boolean isReceivedMessage = message.getDirect() == MsgDirectionEnum.In;
        // Exactly three pairs enable the buttons: action 1 with status 221, and action 2 with -211
        // or -112. These are the same statuses the click handlers dispatch on. Example: action 2
        // with status 221 shows no buttons.
        boolean showMenu = (actionType == 1 && eventStatus == 221) || (actionType == 2 && eventStatus == -211)
                || (actionType == 2 && eventStatus == -112);

        statusActionIcon.setVisibility(actionType == 2 ? View.VISIBLE : View.GONE);
        statusActionText.setText(attachment.getStatusAction());
        statusDescText.setText(message.getDirect() == MsgDirectionEnum.Out ? statusDescIn : statusDescOut);

        // Buttons appear only on incoming rows; an outgoing row never shows them.
        menuLeftButton.setVisibility(isReceivedMessage && showMenu ? View.VISIBLE : View.GONE);
        menuLeftButton.setText("不同意");

        menuRightButton.setVisibility(isReceivedMessage && showMenu ? View.VISIBLE : View.GONE);
        menuRightButton.setText("同意");

        // Listeners are attached even when the buttons are GONE, but a GONE view receives no
        // clicks.
        menuLeftButton.setOnClickListener(v -> handleRefuseClick(eventStatus, eventId, v));
        menuRightButton.setOnClickListener(v -> handleAgreeClick(eventStatus, eventId, v));
    }

    @Override
    public void onBubbleClick() {
    }

    final void handleAgreeClick(int status, String eventId, View view) {
        if (PatchProxy.proxy(new Object[]{new Integer(status), eventId, view}, this, changeQuickRedirect, false, 8276, new Class[]{Integer.TYPE, String.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Without a listener the click is dropped. -211 and -112 share onCancelEventP2PAccept and
        // differ only in the flag (false, true), and any status other than the three is ignored.
        if (itemClickListener != null) {
            if (status == 221) {
                itemClickListener.onChangeEventP2PAccept(eventId);
            } else if (status == -211) {
                itemClickListener.onCancelEventP2PAccept(eventId, false);
            } else if (status == -112) {
                itemClickListener.onCancelEventP2PAccept(eventId, true);
            }
        }
    }

    final void handleRefuseClick(int status, String eventId, View view) {
        if (PatchProxy.proxy(new Object[]{new Integer(status), eventId, view}, this, changeQuickRedirect, false, 8277, new Class[]{Integer.TYPE, String.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Mirrors handleAgreeClick with the refuse callbacks, so the same three statuses are
        // handled and every other status does nothing.
        if (itemClickListener != null) {
            if (status == 221) {
                itemClickListener.onChangeEventP2PRefuse(eventId);
            } else if (status == -211) {
                itemClickListener.onCancelEventP2PRefuse(eventId, false);
            } else if (status == -112) {
                itemClickListener.onCancelEventP2PRefuse(eventId, true);
            }
        }
    }
}
