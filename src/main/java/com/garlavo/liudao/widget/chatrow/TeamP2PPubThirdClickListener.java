package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Forwards a click to the row's onChangeDateClick, carrying the team id fixed when the listener was built.
 */
public final class TeamP2PPubThirdClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PPub chatRow;
    private final String teamId;

    TeamP2PPubThirdClickListener(ChatRowTeamP2PPub chatRow, String teamId) {
        this.chatRow = chatRow;
        this.teamId = teamId;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8533, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // The clicked view is passed along with the captured team id.
        chatRow.onChangeDateClick(teamId, v);
    }
}
