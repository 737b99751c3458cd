/*
 * Converts custom chat-message attachments to and from JSON text using the envelope {"type": int,
 * "data": object}. packData builds that envelope and is called from CustomAttachment.toJson. parse
 * reads the envelope back, picks a CustomAttachment subclass by type code, and fills it through
 * fromJson. The codes in CustomMsgType run from 1 to 9 and both directions rely on that one
 * numbering.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONObject;

public class CustomAttachParser implements MsgAttachmentParser {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Each code is the previous plus one: SNAPCHAT 1, REDPACKET 2, RECEIVERED_REDPACKET 3,
     * QUESTION 4, DYNAMIC_OPEN 5, AUTO_REPLY 6, TEAM_P2P_PUB 7, TEAM_P2P_RESULT 8, TEAM_P2P_ACTION
     * 9. Inserting a constant shifts every later code.
     */
    private static final class CustomMsgType {
        static final int ATTACH_TYPE_SNAPCHAT = 1;
        //红包
        static final int ATTACH_TYPE_REDPACKET = ATTACH_TYPE_SNAPCHAT + 1;
        //红包已领取的消息
        static final int ATTACH_TYPE_RECEIVERED_REDPACKET = ATTACH_TYPE_REDPACKET + 1;
        //提问卡片消息
        static final int ATTACH_TYPE_QUESTION = ATTACH_TYPE_RECEIVERED_REDPACKET + 1;
        //打开的朋友圈动态信息
        static final int ATTACH_TYPE_DYNAMIC_OPEN = ATTACH_TYPE_QUESTION + 1;
        //欢迎信息自定义实体
        static final int ATTACH_TYPE_AUTO_REPLY = ATTACH_TYPE_DYNAMIC_OPEN + 1;
        static final int ATTACH_TYPE_TEAM_P2P_PUB = ATTACH_TYPE_AUTO_REPLY + 1;
        static final int ATTACH_TYPE_TEAM_P2P_RESULT = ATTACH_TYPE_TEAM_P2P_PUB + 1;
        static final int ATTACH_TYPE_TEAM_P2P_ACTION = ATTACH_TYPE_TEAM_P2P_RESULT + 1;
    }

    /**
     * Static so every attachment's toJson can share it. Type 6 with data gives
     * {"type":6,"data":{...}}. A null data leaves the "data" key out entirely. A put failure is
     * printed, and the object built so far is still returned.
     */
    public static String packData(int type, JSONObject data) {
        PatchProxyResult proxyResult = PatchProxy.proxy(
                new Object[]{new Integer(type), data}, null, changeQuickRedirect, true, 2411, new Class[]{Integer.TYPE, JSONObject.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            if (data != null) {
                object.put("data", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public MsgAttachment parse(String content) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 2410, new Class[]{String.class}, MsgAttachment.class);
        if (proxyResult.isSupported) {
            return (MsgAttachment) proxyResult.result;
        }
        CustomAttachment attachment = null;
        try {
            JSONObject object = new JSONObject(content);
            int type = object.getInt("type");
            // getInt and getJSONObject throw when "type" or "data" is absent, so the catch below
            // returns null before any attachment is built.
            JSONObject data = object.getJSONObject("data");
            // Unknown codes, such as 0 or 10, match no case and leave attachment null.
            switch (type) {
                case CustomMsgType.ATTACH_TYPE_SNAPCHAT: {
                    attachment = new SnapchatAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_REDPACKET: {
                    attachment = new RedPacketAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_RECEIVERED_REDPACKET: {
                    attachment = new RPReceivedAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_QUESTION: {
                    attachment = new QuestionAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_DYNAMIC_OPEN: {
                    attachment = new DynamicOpenAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_AUTO_REPLY: {
                    attachment = new AutoReplyAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_TEAM_P2P_PUB: {
                    attachment = new TeamP2PPubAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_TEAM_P2P_RESULT: {
                    attachment = new TeamP2PResultAttachment(type);
                    break;
                }
                case CustomMsgType.ATTACH_TYPE_TEAM_P2P_ACTION: {
                    attachment = new TeamP2PActionAttachment(type);
                    break;
                }
                default:
                    break;
            }
            // fromJson also skips a null data, so the subclass parseData only ever sees a real
            // object.
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // Malformed content, a non-object "data" or an exception from parseData is printed and
            // swallowed; the caller gets null or a partly filled attachment.
            e.printStackTrace();
        }
        return attachment;
    }
}
