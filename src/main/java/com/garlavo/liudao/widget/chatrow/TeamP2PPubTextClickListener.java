package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Forwards a click to the row's onCancelClick, carrying the team id fixed when the listener was built.
 */
public final class TeamP2PPubTextClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PPub chatRow;
    private final String teamId;

    TeamP2PPubTextClickListener(ChatRowTeamP2PPub chatRow, String teamId) {
        this.chatRow = chatRow;
        this.teamId = teamId;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8531, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // The clicked view is passed too, so the row can act on the view itself.
        chatRow.onCancelClick(teamId, v);
    }
}
