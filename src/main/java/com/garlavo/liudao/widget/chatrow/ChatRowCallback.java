package com.garlavo.liudao.widget.chatrow;

import com.netease.nimui.widget.MessageListManager;

/**
 * Button events of the 1-on-1 team rows (ChatRowTeamP2PPub, ChatRowTeamP2PAction), keyed by the
 * team's id instead of adapter position.
 */
public interface ChatRowCallback extends MessageListManager.MessageItemListener {
    /**
     * Answers to a cancel request (status -211 or -112); inviterCancel is true when the inviter
     * asked to cancel (-112), false when the invitee did (-211).
     */
    void onRefuseCancel(String teamId, boolean inviterCancel);
    void onAcceptCancel(String teamId, boolean inviterCancel);

    void onAcceptClick(String teamId);
    void onRefuseClick(String teamId);
    void onCancelInvite(String teamId);

    void onChangeDate(String teamId);
    void onTalkDate(String teamId);
    void onRefuseDateChange(String teamId);

    void onAcceptDateChange(String teamId);
}
