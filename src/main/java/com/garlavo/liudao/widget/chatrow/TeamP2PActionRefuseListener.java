package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Binds the team's status and id to a click on the left-hand 不同意 (refuse) button and forwards it
 * to the row's left-hand action.
 */
public final class TeamP2PActionRefuseListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PAction action;
    private final int teamStatus;
    private final String teamId;

    /**
     * teamStatus and teamId are fixed when the listener is created, so a recycled view needs a new
     * listener.
     */
    TeamP2PActionRefuseListener(ChatRowTeamP2PAction action, int teamStatus, String teamId) {
        this.action = action;
        this.teamStatus = teamStatus;
        this.teamId = teamId;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8523, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // Calls the left-side dispatcher with the values captured at creation.
        action.dispatchLeftAction(teamStatus, teamId, v);
    }
}
