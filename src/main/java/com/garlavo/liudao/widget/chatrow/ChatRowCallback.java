package com.garlavo.liudao.widget.chatrow;

import com.netease.nimui.widget.MessageListManager;

/**
 * Row events are keyed by message uuid instead of adapter position.
 */
public interface ChatRowCallback extends MessageListManager.MessageItemListener {
    /**
     * Both calls carry the new checked state; the difference between them is left to implementers.
     */
    void onItemToggled(String uuid, boolean checked);
    void onItemChecked(String uuid, boolean checked);

    void onAcceptClick(String uuid);
    void onRefuseClick(String uuid);
    void onDetailClick(String uuid);

    void onCopyClick(String uuid);
    void onRetryClick(String uuid);
    void onDeleteClick(String uuid);

    void onForwardClick(String uuid);
}
