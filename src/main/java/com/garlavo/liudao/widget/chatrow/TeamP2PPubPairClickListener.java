package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Carries the team's date and id captured together, so a click always delivers a matching pair to
 * onAcceptOrTalkClick.
 */
public final class TeamP2PPubPairClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PPub chatRow;
    private final String teamDate, teamId;

    TeamP2PPubPairClickListener(ChatRowTeamP2PPub chatRow, String teamDate, String teamId) {
        this.chatRow = chatRow;
        this.teamDate = teamDate;
        this.teamId = teamId;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8534, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // The argument order is teamDate then teamId; the row depends on this order.
        chatRow.onAcceptOrTalkClick(teamDate, teamId, v);
    }

}
