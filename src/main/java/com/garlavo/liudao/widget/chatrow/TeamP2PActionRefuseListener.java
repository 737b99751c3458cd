package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Binds one list position and value to a click. It forwards to the left-hand action, even though
 * the class is named for refusing.
 */
public final class TeamP2PActionRefuseListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PAction action;
    private final int position;
    private final String value;

    /**
     * position and value are fixed when the listener is created, so a recycled view needs a new
     * listener.
     */
    TeamP2PActionRefuseListener(ChatRowTeamP2PAction action, int position, String value) {
        this.action = action;
        this.position = position;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8523, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // Calls the left-side dispatcher with the values captured at creation.
        action.dispatchLeftAction(position, value, v);
    }
}
