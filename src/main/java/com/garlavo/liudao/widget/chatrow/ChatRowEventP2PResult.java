/*
 * Chat row for an invitation-result message, filled from an EventP2PResultAttachment after the
 * inflate and find-views steps pick a layout by direction. onSetUpView splits the status
 * description into sent and received halves, sorts the status into accepted or refused to choose
 * an icon, and hides the description block when the description is empty. The row has no buttons,
 * and a bubble click does nothing.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.EventP2PResultAttachment;
import com.renvafen.utils.StringUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.NimMessageAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

/**
 * 赴约结果提示消息
 */
public class ChatRowEventP2PResult extends NimChatRow {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set in onSetUpView and null before it runs.
     */
    protected EventP2PResultAttachment attachment;

    private ImageView statusIcon;
    private TextView statusActionText;
    private LinearLayout statusDescLayout;
    private TextView statusDescText;

    public ChatRowEventP2PResult(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowEventP2PResult(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatRowEventP2PResult(Context context, IMMessage message, NimMessageAdapter adapter) {
        super(context, message, adapter);
        // Only the message-backed constructor adds the 40px top padding.
        setPadding(0, 40, 0, 0);
    }

    @Override
    public void onInflateView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8291, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_event_p2p_result : R.layout.chat_row_sent_event_p2p_result, this);
    }

    @Override
    public void onFindViewById() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8292, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        statusIcon = (ImageView) findViewById(R.id.iv_status_action);
        statusActionText = (TextView) findViewById(R.id.tv_status_action);
        statusDescLayout = (LinearLayout) findViewById(R.id.ll_status_desc);
        statusDescText = (TextView) findViewById(R.id.tv_status_desc);
    }

    @Override
    public void onSetUpView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8293, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        attachment = (EventP2PResultAttachment) message.getAttachment();
        int eventStatus = attachment.getEventStatus();

        // 描述以 "$$$" 分隔：前段用于发出的消息，后段用于收到的消息
        String statusDesc = attachment.getStatusDesc();
        // Same split rule as the action row: both halves start as the full text, and "a$$$b"
        // yields "a" and "b". A single segment fills both halves, and input that splits to
        // nothing, such as "$$$", keeps the full text.
        String statusDescIn = statusDesc;
        String statusDescOut = statusDesc;
        statusDesc = attachment.getStatusDesc();
        if (statusDesc != null) {
            String[] descSplitArray = statusDesc.split("\\$\\$\\$");
            if (descSplitArray.length >= 2) {
                statusDescIn = descSplitArray[0];
                statusDescOut = descSplitArray[1];
            } else if (descSplitArray.length == 1) {
                statusDescIn = statusDescOut = descSplitArray[0];
            }
        }


        // The two groups share no status, and a status in neither group hides the icon. Here 131
        // counts as accepted and 132 as refused, while -113 and -215 are accepted even though the
        // publish row treats them as canceled.
        boolean eventAccepted = eventStatus == 202
                || eventStatus == -113
                || eventStatus == -215
                || eventStatus == 122
                || eventStatus == 131;
        boolean eventRefused = eventStatus == -203
                || eventStatus == -104
                || eventStatus == -105
                || eventStatus == -114
                || eventStatus == -216
                || eventStatus == -123
                || eventStatus == -124
                || eventStatus == 132;

        statusIcon.setVisibility(eventAccepted || eventRefused ? View.VISIBLE : View.GONE);
        // The image is set even when the icon is hidden, and a status in neither group gets the
        // refuse drawable.
        statusIcon.setImageResource(eventAccepted ? R.drawable.nim_event_p2p_accept : R.drawable.nim_event_p2p_refuse);

        statusActionText.setText(attachment.getStatusAction());

        // Visibility tests the undivided description, so "$$$" keeps the block visible while the
        // text shows "$$$" unchanged.
        statusDescLayout.setVisibility(StringUtil.isEmpty(statusDesc) ? View.GONE : View.VISIBLE);
        statusDescText.setText(message.getDirect() == MsgDirectionEnum.Out ? statusDescIn : statusDescOut);
    }

    @Override
    public void onBubbleClick() {

    }
}
