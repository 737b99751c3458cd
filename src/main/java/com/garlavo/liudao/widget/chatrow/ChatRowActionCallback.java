/*
 * Adds to the message item listener one click callback taking an action code and a uuid.
 */
package com.garlavo.liudao.widget.chatrow;

import com.netease.nimui.widget.MessageListManager;

public interface ChatRowActionCallback extends MessageListManager.MessageItemListener {
    void onActionClick(int action, String uuid);
}
