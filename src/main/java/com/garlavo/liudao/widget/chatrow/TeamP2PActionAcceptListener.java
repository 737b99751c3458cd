package com.garlavo.liudao.widget.chatrow;

import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Binds one list position and value to a click. It forwards to the right-hand action, even though
 * the class is named for accepting.
 */
public final class TeamP2PActionAcceptListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final ChatRowTeamP2PAction action;
    private final int position;
    private final String value;

    /**
     * position and value are fixed when the listener is created, so a recycled view needs a new
     * listener to point at a new item.
     */
    TeamP2PActionAcceptListener(ChatRowTeamP2PAction action, int position, String value) {
        this.action = action;
        this.position = position;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 8522, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // Calls the right-side dispatcher with the values captured at creation.
        action.dispatchRightAction(position,value,v);
    }
}
