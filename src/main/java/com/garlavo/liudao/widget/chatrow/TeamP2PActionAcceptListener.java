package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Binds the team's status and id to a click on the right-hand 同意 (accept) button and forwards it
 * to the row's right-hand action.
 */
public final class TeamP2PActionAcceptListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PAction action;
    private final int teamStatus;
    private final String teamId;

    /**
     * teamStatus and teamId are fixed when the listener is created, so a recycled view needs a new
     * listener to point at a new item.
     */
    TeamP2PActionAcceptListener(ChatRowTeamP2PAction action, int teamStatus, String teamId) {
        this.action = action;
        this.teamStatus = teamStatus;
        this.teamId = teamId;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8522, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // Calls the right-side dispatcher with the values captured at creation.
        action.dispatchRightAction(teamStatus,teamId,v);
    }
}
