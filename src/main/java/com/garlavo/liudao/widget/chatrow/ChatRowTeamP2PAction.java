/*
 * Shows a team action notice whose status description holds separate sender and receiver text
 * joined by "$$$". The row shows one half according to message direction and adds an icon for
 * actionType 2. From actionType and teamStatus, bindContent decides whether a received row shows
 * refuse and accept buttons. It gives each button a listener object built from the row, the team
 * status and the team id. The two dispatch methods map a team status to the matching
 * ChatRowCallback call.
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
import com.garlavo.liudao.model.EventP2PStatus;
import com.garlavo.liudao.nim.TeamP2PActionAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

/**
 * Chat row for a team action notice with optional refuse and accept buttons. Clicks are passed to
 * a ChatRowCallback.
 */
public class ChatRowTeamP2PAction extends NimChatRow {
    /**
     * Reassigned on every bindContent; the cast assumes the bound message carries a
     * TeamP2PActionAttachment.
     */
    protected TeamP2PActionAttachment attachment;
    private ImageView statusActionIcon;
    private TextView statusActionText;
    private TextView statusDescText;
    private Button leftButton;
    private Button rightButton;

    public ChatRowTeamP2PAction(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowTeamP2PAction(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatRowTeamP2PAction(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ?
                        R.layout.chat_row_received_team_p2p_action : R.layout.chat_row_sent_team_p2p_action,
                this);
    }

    @Override
    public void findViews() {
        statusActionIcon = (ImageView) findViewById(R.id.iv_status_action);
        statusActionText = (TextView) findViewById(R.id.tv_status_action);
        statusDescText = (TextView) findViewById(R.id.tv_status_desc);
        leftButton = (Button) findViewById(R.id.btn_menu_left);
        rightButton = (Button) findViewById(R.id.btn_menu_right);
    }

    @Override
    public void bindContent() {
        attachment = (TeamP2PActionAttachment) message.getAttachment();
        String teamId = attachment.getTeamId();
        int teamStatus = attachment.getTeamStatus();
        int actionType = attachment.getActionType();
        String statusDesc = attachment.getStatusDesc();
        String sendDesc = statusDesc;
        // 描述以 "$$$" 分隔：前半给发送方，后半给接收方
        if(statusDesc != null) {
            // Examples: "a$$$b" gives sendDesc "a" and statusDesc "b"; "a$$$b$$$c" ignores "c";
            // "a$$$" drops the trailing empty part, so both sides see "a"; "$$$" alone splits into
            // zero parts, so both keep the raw text.
            String[] descArray = statusDesc.split("\\$\\$\\$");
            if(descArray.length >= 2) {
                sendDesc = descArray[0];
                statusDesc = descArray[1];
            } else if(descArray.length == 1) {
                sendDesc = descArray[0];
                statusDesc = descArray[0];
            }
        }

        // Drives only the buttons; the description choice below tests for any direction other than
        // Out, which selects the receiver half for incoming messages.
        boolean received = message.getDirect() == MsgDirectionEnum.In;

        //群状态图标
        statusActionIcon.setVisibility(actionType == 2 ? View.VISIBLE : View.GONE);

        //群状态标题
        statusActionText.setText(attachment.getStatusAction());

        //群状态描述
        statusDescText.setText(message.getDirect() != MsgDirectionEnum.Out ? statusDesc : sendDesc);

        // Exactly three pairs show buttons: actionType 1 with a date-change request, or actionType
        // 2 with a cancel by either side; these three statuses are also the only ones the dispatch
        // methods act on.
        boolean showButton = (actionType == 1
                && teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME)
                || (actionType == 2
                && teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL)
                || (actionType == 2
                && teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL);
        // Both buttons are visible only on received rows where showButton holds; the right
        // button's condition is the same test written in negated form, and listeners below are
        // attached even when the buttons are hidden.
        leftButton.setVisibility(received && showButton ? View.VISIBLE : View.GONE);
        leftButton.setText("不同意");
        rightButton.setVisibility(!received || !showButton ? View.GONE : View.VISIBLE);
        rightButton.setText("同意");

        //不同意按钮
        leftButton.setOnClickListener(new TeamP2PActionRefuseListener(this, teamStatus, teamId));
        //同意按钮
        rightButton.setOnClickListener(new TeamP2PActionAcceptListener(this, teamStatus, teamId));
    }

    @Override
    public void onBubbleClick() {

    }

    /**
     * Chooses the refuse callback from teamStatus alone: a date-change request calls
     * onRefuseDateChange, an invitee cancel calls onRefuseCancel with false and an inviter cancel
     * with true; any other status, or an actionListener that is not a ChatRowCallback, does
     * nothing.
     */
    final void dispatchLeftAction(int teamStatus, String teamId, View clickedView) {
        if (actionListener instanceof ChatRowCallback) {
            if (teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME) {
                ((ChatRowCallback) actionListener).onRefuseDateChange(teamId);
            } else if (teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL) {
                ((ChatRowCallback) actionListener).onRefuseCancel(teamId, false);
            } else if (teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL) {
                ((ChatRowCallback) actionListener).onRefuseCancel(teamId, true);
            }
        }
    }

    /**
     * Same mapping as dispatchLeftAction with the accept callbacks: onAcceptDateChange, or
     * onAcceptCancel whose flag is true only for an inviter cancel.
     */
    final void dispatchRightAction(int teamStatus, String teamId, View clickedView) {
        if (actionListener instanceof ChatRowCallback) {
            if (teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_APPLY_CHANGE_TIME) {
                ((ChatRowCallback) actionListener).onAcceptDateChange(teamId);
            } else if (teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL) {
                ((ChatRowCallback) actionListener).onAcceptCancel(teamId, false);
            } else if (teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL) {
                ((ChatRowCallback) actionListener).onAcceptCancel(teamId, true);
            }
        }
    }
}
