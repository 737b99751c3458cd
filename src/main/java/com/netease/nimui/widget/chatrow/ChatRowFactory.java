package com.netease.nimui.widget.chatrow;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;

/**
 * Supplies ChatAdapter with the rows of the app's own message types, beside the built-in ones.
 */
public interface ChatRowFactory {
    /**
     * How many view types the factory adds.
     */
    int getCustomViewTypeCount();

    /**
     * The view type of a message the factory draws, or -1 when it draws none.
     */
    int getCustomViewType(IMMessage message);

    /**
     * The row for a view type from getCustomViewType, or null.
     */
    NimChatRow createChatRow(Context context, IMMessage message, int viewType, ChatAdapter adapter);
}
