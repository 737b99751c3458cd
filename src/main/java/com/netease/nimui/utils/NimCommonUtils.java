/*
 * Wraps common instant-messaging SDK calls used by the UI. Three builders create messages that
 * look as if they were received from a given account, mark them successful, exclude them from
 * unread counts and only save them to local history. Other helpers turn a message into a one-line
 * preview, map an integer code to a session type, insert a local tip when a message is revoked and
 * send a one-to-one custom notification. The methods share no state and can be called in any
 * order.
 */
package com.netease.nimui.utils;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.R;

/**
 * 云信常用接口封装
 *
 */

public class NimCommonUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Builds a custom-attachment message shown as coming in from imAccount and stores it locally
     * only; nothing is sent. The other createFrom methods repeat these steps and differ only in
     * how the body is built.
     */
    public static IMMessage createFromCustomMessage(String imAccount, SessionTypeEnum sessionType, MsgAttachment attachment){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imAccount, sessionType, attachment}, null, changeQuickRedirect, true, 12966, new Class[]{String.class, SessionTypeEnum.class, MsgAttachment.class}, IMMessage.class);
        if (result.isSupported) {
            return (IMMessage) result.result;
        }
        IMMessage imMessage = MessageBuilder.createCustomMessage(imAccount, sessionType, attachment);
        imMessage.setStatus(MsgStatusEnum.success);
        imMessage.setDirect(MsgDirectionEnum.In);
        imMessage.setFromAccount(imAccount);
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        // Turning off unread counting keeps these locally inserted messages from being counted as
        // unread in the session.
        customMessageConfig.enableUnreadCount = false;
        imMessage.setConfig(customMessageConfig);
        // The saved message is returned so the caller can show it right away.
        NIMClient.getService(MsgService.class).saveMessageToLocal(imMessage, false);
        return imMessage;
    }

    public static IMMessage createFromTextMessage(String imAccount, SessionTypeEnum sessionType, String content){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imAccount, sessionType, content}, null, changeQuickRedirect, true, 12965, new Class[]{String.class, SessionTypeEnum.class, String.class}, IMMessage.class);
        if (result.isSupported) {
            return (IMMessage) result.result;
        }
        // Uses the same steps as createFromCustomMessage, with content as the text body.
        IMMessage imMessage = MessageBuilder.createTextMessage(imAccount, sessionType, content);
        imMessage.setStatus(MsgStatusEnum.success);
        imMessage.setDirect(MsgDirectionEnum.In);
        imMessage.setFromAccount(imAccount);
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        customMessageConfig.enableUnreadCount = false;
        imMessage.setConfig(customMessageConfig);
        NIMClient.getService(MsgService.class).saveMessageToLocal(imMessage, false);
        return imMessage;
    }

    public static IMMessage createFromTipMessage(String imAccount, SessionTypeEnum sessionType, String tip) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{imAccount, sessionType, tip}, null, changeQuickRedirect, true, 12964, new Class[]{String.class, SessionTypeEnum.class, String.class}, IMMessage.class);
        if (result.isSupported) {
            return (IMMessage) result.result;
        }
        // The tip text is set through setContent after building. getMessageDigest later splits
        // such text on "$$$".
        IMMessage message = MessageBuilder.createTipMessage(imAccount, sessionType);
        message.setContent(tip);
        message.setStatus(MsgStatusEnum.success);
        message.setDirect(MsgDirectionEnum.In);
        message.setFromAccount(imAccount);
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        customMessageConfig.enableUnreadCount = false;
        message.setConfig(customMessageConfig);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
        return message;
    }

    /**
     * Turns a message into a preview string. Image, audio, video, location and custom types use
     * string resources, formatted with the sender's nickname in a Team session and plain
     * otherwise. Text and tip messages return their content. Any other type keeps the default
     * "[消息]".
     */
    public static String getMessageDigest(Context context, IMMessage msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, msg}, null, changeQuickRedirect, true, 12962, new Class[]{Context.class, IMMessage.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String content = "[消息]";

        switch (msg.getMsgType()) {
            case text:
                content = msg.getContent();
                break;
            case image:
                if (msg.getSessionType() == SessionTypeEnum.Team) {
                    content = String.format(context.getString(R.string.picture_group), msg.getFromNick());
                } else {
                    content = context.getString(R.string.picture);
                }
                break;
            case audio:
                if (msg.getSessionType() == SessionTypeEnum.Team) {
                    content = String.format(context.getString(R.string.voice_group), msg.getFromNick());
                } else {
                    content = context.getString(R.string.voice);
                }
                break;
            case video:
                if (msg.getSessionType() == SessionTypeEnum.Team) {
                    content = String.format(context.getString(R.string.video_group), msg.getFromNick());
                } else {
                    content = context.getString(R.string.video);
                }
                break;
            case location:
                if (msg.getSessionType() == SessionTypeEnum.Team) {
                    content = String.format(context.getString(R.string.location_group), msg.getFromNick());
                } else {
                    content = context.getString(R.string.location);
                }
                break;
            case tip:
                content = msg.getContent();
                // A null tip content is returned as null.
                if (content != null) {
                    // 提示内容以 "$$$" 分隔：发送方文案$$$接收方文案[$$$通用文案]
                    String tips[] = content.split("\\$\\$\\$");
                    // With three or more parts the third is shown whatever the direction. For
                    // "A$$$B", an outgoing message shows A and an incoming one shows B. A single
                    // part, including empty content, is shown as is.
                    if (tips.length >= 3) {
                        content = tips[2];
                    } else if (tips.length >= 2) {
                        if (msg.getDirect() == MsgDirectionEnum.Out) {
                            content = tips[0];
                        } else {
                            content = tips[1];
                        }
                    } else if (tips.length == 1) {
                        if (msg.getDirect() == MsgDirectionEnum.Out) {
                            content = tips[0];
                        } else {
                            content = tips[0];
                        }
                    }
                }
                break;
            case custom:
                if (msg.getSessionType() == SessionTypeEnum.Team) {
                    content = String.format(context.getString(R.string.custom_group), msg.getFromNick());
                } else {
                    content = context.getString(R.string.custom);
                }
                break;
        }
        return content;
    }

    /**
     * 1 maps to P2P and 2 maps to Team. Every other value, including 0 and negatives, maps to
     * ChatRoom, so the initial P2P value is always overwritten.
     */
    public static SessionTypeEnum getSessionType(int typeValue) {
        SessionTypeEnum type = SessionTypeEnum.P2P;
        if (typeValue == 1) {
            type = SessionTypeEnum.P2P;
        } else if (typeValue == 2) {
            type = SessionTypeEnum.Team;
        } else {
            type = SessionTypeEnum.ChatRoom;
        }
        return type;
    }

    /**
     * Inserts a local tip into the revoked message's session announcing the revoke. A null message
     * does nothing.
     */
    public static void onRevokeMessage(IMMessage message) {
        if (PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, 12963, new Class[]{IMMessage.class}, Void.TYPE).isSupported) {
            return;
        }
        if (message != null) {
            IMMessage tip = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
            // An incoming message gets the wording that the other side revoked it; any other
            // direction gets the wording that the user revoked it.
            tip.setContent(message.getDirect() == MsgDirectionEnum.In ? "对方撤回了一条消息" : "你撤回了一条消息");
            tip.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            tip.setConfig(config);
            // Passing the revoked message's time places the tip at that point in the history.
            // Unlike the createFrom helpers, true is passed as the second argument.
            NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, true, message.getTime());
        }
    }

    /**
     * Sends content as a one-to-one custom notification to toUserImAccount. Delivery is not
     * limited to online users, and both push and unread counting are turned off.
     */
    public static void sendCustomNotification(final String toUserImAccount, final String content){
        if (PatchProxy.proxy(new Object[]{toUserImAccount, content}, null, changeQuickRedirect, true, 12967, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(toUserImAccount);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(content);
        notification.setSendToOnlineUserOnly(false);
        CustomNotificationConfig config = new CustomNotificationConfig();
        config.enablePush = false;
        config.enableUnreadCount = false;
        notification.setConfig(config);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }
}
