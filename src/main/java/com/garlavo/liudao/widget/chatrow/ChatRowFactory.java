/*
 * Maps custom IM messages to view type codes and builds the chat row class for each code.
 * getCustomViewType picks a code from the attachment's class, and createChatRow turns that code
 * back into a row, so the two switches must stay in step: adding an attachment means adding a code
 * in both places and raising the count. Each public method first lets a Robust patch, if one is
 * registered, supply the result instead.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;

import com.garlavo.liudao.nim.AutoReplyAttachment;
import com.garlavo.liudao.nim.DynamicOpenAttachment;
import com.garlavo.liudao.nim.QuestionAttachment;
import com.garlavo.liudao.nim.RPReceivedAttachment;
import com.garlavo.liudao.nim.RedPacketAttachment;
import com.garlavo.liudao.nim.SnapchatAttachment;
import com.garlavo.liudao.nim.TeamP2PActionAttachment;
import com.garlavo.liudao.nim.TeamP2PPubAttachment;
import com.garlavo.liudao.nim.TeamP2PResultAttachment;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

public class ChatRowFactory implements com.netease.nimui.widget.chatrow.ChatRowFactory {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public int getCustomViewTypeCount() {
        // Sixteen codes, 11 through 26, one for each value getCustomViewType can return apart from
        // -1.
        return 16;
    }

    @Override
    public int getCustomViewType(IMMessage message) {
        // When PatchProxy reports the call as supported, the patched result replaces the logic
        // below.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 8538,
                new Class[]{IMMessage.class}, int.class);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        }
        // Stays -1 for non-custom messages and for custom attachments of any class not tested
        // below.
        int itemType = -1;
        switch (message.getMsgType()) {
            case custom:
                MsgAttachment attachment = message.getAttachment();
                // The first matching instanceof wins, so the order of these checks matters only if
                // one attachment class extends another.
                if (attachment instanceof SnapchatAttachment) {
                    // Received messages get the even code and sent ones the odd code; for example,
                    // an incoming snapchat gives 12 and an outgoing one gives 11.
                    itemType = message.getDirect() == MsgDirectionEnum.In ? 12 : 11;
                } else if (attachment instanceof RedPacketAttachment) {
                    itemType = message.getDirect() == MsgDirectionEnum.In ? 14 : 13;
                } else if (attachment instanceof RPReceivedAttachment) {
                    // The red-packet-received and question types use a single code for both
                    // directions.
                    itemType = 15;
                } else if (attachment instanceof QuestionAttachment) {
                    itemType = 16;
                } else if (attachment instanceof DynamicOpenAttachment) {
                    itemType = message.getDirect() == MsgDirectionEnum.In ? 18 : 17;
                } else if (attachment instanceof AutoReplyAttachment) {
                    itemType = message.getDirect() == MsgDirectionEnum.In ? 20 : 19;
                } else if (attachment instanceof TeamP2PPubAttachment) {
                    itemType = message.getDirect() == MsgDirectionEnum.In ? 22 : 21;
                } else if (attachment instanceof TeamP2PResultAttachment) {
                    itemType = message.getDirect() == MsgDirectionEnum.In ? 24 : 23;
                } else if (attachment instanceof TeamP2PActionAttachment) {
                    itemType = message.getDirect() == MsgDirectionEnum.In ? 26 : 25;
                }
                break;
        }
        return itemType;
    }

    @Override
    public NimChatRow createChatRow(Context context, IMMessage message, int viewType, ChatAdapter adapter) {
        // viewType is boxed to fit the proxy's Object array; a supported patch result skips the
        // switch.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, message, new Integer(viewType), adapter}, this,
                changeQuickRedirect, false, 8539,
                new Class[]{Context.class, IMMessage.class, int.class, ChatAdapter.class}, NimChatRow.class);
        if (proxyResult.isSupported) {
            return (NimChatRow) proxyResult.result;
        }
        // Stays null for any viewType outside 11 to 26, and the caller gets that null.
        NimChatRow chatRow = null;
        switch (viewType) {
            // Each in/out pair of codes shares one row class, so the row must choose its own sent
            // or received layout from the message.
            case 11:
            case 12:
                chatRow = new ChatRowSnapchat(context, message, adapter);
                break;
            case 13:
            case 14:
                chatRow = new ChatRowRedPacket(context, message, adapter);
                break;
            case 15:
                chatRow = new ChatRowRPReceived(context, message, adapter);
                break;
            case 16:
                chatRow = new ChatRowQuestion(context, message, adapter);
                break;
            case 17:
            case 18:
                chatRow = new ChatRowDynamicOpen(context, message, adapter);
                break;
            case 19:
            case 20:
                chatRow = new ChatRowAutoReply(context, message, adapter);
                break;
            case 21:
            case 22:
                chatRow = new ChatRowTeamP2PPub(context, message, adapter);
                break;
            // ChatRowTeamP2PResult makes that choice in inflateContent from the message direction.
            case 23:
            case 24:
                chatRow = new ChatRowTeamP2PResult(context, message, adapter);
                break;
            case 25:
            case 26:
                chatRow = new ChatRowTeamP2PAction(context, message, adapter);
                break;
        }
        return chatRow;
    }
}
