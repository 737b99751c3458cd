package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Carries two values captured together, so a click always delivers a matching pair to onDateClick.
 */
public final class TeamP2PPubPairClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PPub chatRow;
    private final String firstValue, secondValue;

    TeamP2PPubPairClickListener(ChatRowTeamP2PPub chatRow, String firstValue, String secondValue) {
        this.chatRow = chatRow;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8534, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // The argument order is firstValue then secondValue; the row depends on this order.
        chatRow.onDateClick(firstValue, secondValue, v);
    }

}
