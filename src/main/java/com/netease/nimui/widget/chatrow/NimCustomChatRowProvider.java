/*
 * Lets callers plug custom row layouts into the message adapter: how many extra view types exist,
 * which type a message uses, and building the NimChatRow for each message.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.NimMessageAdapter;

public interface NimCustomChatRowProvider {
    /**
     * 自定义item的布局类型数
     */
    int getCustomChatRowTypeCount();


    /**
     * 用来确定消息预览的消息样式编号
     */
    int getCustomChatRowType(IMMessage message);


    /**
     * 添加自定义消息样式
     *
     * @param position 消息的位置
     */
    NimChatRow getCustomChatRow(Context context, IMMessage message, int position, NimMessageAdapter adapter);

}
