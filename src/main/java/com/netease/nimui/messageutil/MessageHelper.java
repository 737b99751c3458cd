/*
 * Builds NIM IM messages that exist only on the device, and short text summaries of messages. Each
 * create method builds a message through MessageBuilder, marks it successful and incoming from the
 * session account, attaches a CustomMessageConfig that turns off unread counting, and saves it
 * through MsgService. createTipMessage and createTextMessage are thin wrappers that pass true as
 * the save flag. getMessageSummary maps a message type to a display string, recallMessage inserts
 * a local tip in place of a recalled message, and sendCustomNotification2 sends a peer-to-peer
 * custom notification. Every method except toSessionType first defers to PatchProxy and returns a
 * patch's result when one handles the call.
 */
package com.netease.nimui.messageutil;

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
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.ResourceIds;

public class MessageHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Maps an integer code to a session type: 1 gives P2P, 2 gives Team, and every other value,
     * including 0 and negatives, gives ChatRoom.
     */
    public static SessionTypeEnum toSessionType(int sessionType) {
        if (sessionType == 1) {
            return SessionTypeEnum.P2P;
        } else if (sessionType == 2) {
            return SessionTypeEnum.Team;
        } else {
            return SessionTypeEnum.ChatRoom;
        }
    }

    public static IMMessage createAndSaveCustomMessage(String account, SessionTypeEnum sessionType, MsgAttachment attachment) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account, sessionType, attachment}, null, changeQuickRedirect, true, 10423, new Class[]{String.class, SessionTypeEnum.class, MsgAttachment.class}, IMMessage.class);
        if (proxyResult.isSupported) {
            return (IMMessage) proxyResult.result;
        } else {
            IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, attachment);
            // Status success, direction In and the sender set to the session account make the
            // saved message read as received from that account, and the config keeps it from
            // raising the unread count.
            message.setStatus(MsgStatusEnum.success);
            message.setDirect(MsgDirectionEnum.In);
            message.setFromAccount(account);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            message.setConfig(config);
            // Saved with false as the boolean flag, while createAndSaveTextMessage passes its
            // caller's value instead.
            NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
            return message;
        }
    }

    public static IMMessage createTipMessage(String account, SessionTypeEnum sessionType, String tipContent) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account, sessionType, tipContent}, null, changeQuickRedirect, true, 10419, new Class[]{String.class, SessionTypeEnum.class, String.class}, IMMessage.class);
        if (proxyResult.isSupported) {
            return (IMMessage) proxyResult.result;
        } else {
            // Same as createAndSaveTipMessage with shouldSave set to true.
            return createAndSaveTipMessage(account, sessionType, tipContent, true);
        }
    }

    public static IMMessage createAndSaveTipMessage(String account, SessionTypeEnum sessionType, String tipContent, boolean shouldSave) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account, sessionType, tipContent, new Byte(shouldSave ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 10420, new Class[]{String.class, SessionTypeEnum.class, String.class, Boolean.TYPE}, IMMessage.class);
        if (proxyResult.isSupported) {
            return (IMMessage) proxyResult.result;
        } else {
            IMMessage message = MessageBuilder.createTipMessage(account, sessionType);
            message.setContent(tipContent);
            message.setStatus(MsgStatusEnum.success);
            message.setDirect(MsgDirectionEnum.In);
            message.setFromAccount(account);
            CustomMessageConfig config = new CustomMessageConfig();
            // Every config flag is turned off for tips: history, unread count, roaming, self sync,
            // routing, push and push nickname.
            config.enableHistory = false;
            config.enableUnreadCount = false;
            config.enableRoaming = false;
            config.enableSelfSync = false;
            config.enableRoute = false;
            config.enablePush = false;
            config.enablePushNick = false;
            message.setConfig(config);

            // shouldSave is forwarded as the boolean argument, and the message's own creation time
            // is passed as its timestamp.
            NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, shouldSave, message.getTime());
            return message;
        }
    }

    public static String getMessageSummary(Context context, IMMessage message) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, message}, null, changeQuickRedirect, true, 10417, new Class[]{Context.class, IMMessage.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            // Fallback "[message]" label, returned for any type not handled below, such as file or
            // notification messages.
            String tip = "[消息]";
            if (message.getMsgType() == MsgTypeEnum.text) {
                // Text messages return their raw content, which may be null.
                tip = message.getContent();
            } else if (message.getMsgType() == MsgTypeEnum.image) {
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    // For team sessions the group resource string is a format template filled with
                    // the sender's nickname; other session types get the plain string. The same
                    // pattern repeats for audio, video, location and custom messages.
                    tip = String.format(context.getString(ResourceIds.Strings.picture_group), message.getFromNick());
                } else {
                    tip = context.getString(ResourceIds.Strings.picture);
                }
            } else if (message.getMsgType() == MsgTypeEnum.audio) {
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    tip = String.format(context.getString(ResourceIds.Strings.voice_group), message.getFromNick());
                } else {
                    tip = context.getString(ResourceIds.Strings.voice);
                }
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    tip = String.format(context.getString(ResourceIds.Strings.video_group), message.getFromNick());
                } else {
                    tip = context.getString(ResourceIds.Strings.video);
                }
            } else if (message.getMsgType() == MsgTypeEnum.location) {
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    tip = String.format(context.getString(ResourceIds.Strings.location_group), message.getFromNick());
                } else {
                    tip = context.getString(ResourceIds.Strings.location);
                }
            } else if (message.getMsgType() == MsgTypeEnum.tip) {
                tip = message.getContent();
                if (tip != null) {
                    // Tip content may hold variants separated by "$$$". Three or more parts return
                    // the third. Two parts return the first for outgoing messages and the second
                    // otherwise, so "A$$$B" gives "A" when sent and "B" when received. A single
                    // part, meaning no separator, is returned unchanged.
                    String[] split = tip.split("\\$\\$\\$");
                    if (split.length >= 3) {
                        tip = split[2];
                    } else if (split.length >= 2) {
                        tip = message.getDirect() == MsgDirectionEnum.Out ? split[0] : split[1];
                    } else if (split.length == 1) {
                        tip = message.getDirect() == MsgDirectionEnum.Out ? split[0] : split[0];
                    }
                }
            } else if (message.getMsgType() == MsgTypeEnum.custom) {
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    tip = String.format(context.getString(ResourceIds.Strings.custom_group), message.getFromNick());
                } else {
                    tip = context.getString(ResourceIds.Strings.custom);
                }

            }
            return tip;
        }
    }

    /**
     * 撤回本地消息
     */
    public static void recallMessage(IMMessage msg) {
        // A null msg does nothing.
        if (!PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, 10418, new Class[]{IMMessage.class}, Void.TYPE).isSupported && msg != null) {
            IMMessage message = MessageBuilder.createTipMessage(msg.getSessionId(), msg.getSessionType());
            // Content reads "the other party recalled a message" for incoming messages and "you
            // recalled a message" otherwise.
            message.setContent((msg.getDirect() == MsgDirectionEnum.In ? "对方" : "你") + "撤回了一条消息");
            message.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            message.setConfig(config);

            // The tip is stamped with the recalled message's time rather than the current time,
            // and true is passed as the boolean flag.
            NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, msg.getTime());
        }

    }


    /**
     * Sends content to a single account as a P2P custom notification, not as a stored chat
     * message.
     */
    public static void sendCustomNotification2(String sessionId,String content) {
        if (!PatchProxy.proxy(new Object[]{sessionId,content}, null, changeQuickRedirect, true, 10424, new Class[]{String.class,String.class}, Void.TYPE).isSupported) {
            CustomNotification notification;
                    notification = new CustomNotification();
                    notification.setSessionId(sessionId);
                    notification.setSessionType(SessionTypeEnum.P2P);
                    notification.setContent(content);
                    // Delivery is not limited to online users, while push and unread counting are
                    // turned off in the config.
                    notification.setSendToOnlineUserOnly(false);
            CustomNotificationConfig config=new CustomNotificationConfig();
            config.enablePush = false;
            config.enableUnreadCount = false;
            notification.setConfig(config);

            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        }
    }

    public static IMMessage createTextMessage(String account, SessionTypeEnum sessionType, String text) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account, sessionType, text}, null, changeQuickRedirect, true, 10421, new Class[]{String.class, SessionTypeEnum.class, String.class}, IMMessage.class);
        if (proxyResult.isSupported) {
            return (IMMessage) proxyResult.result;
        } else {
            // Same as createAndSaveTextMessage with shouldSave set to true.
            return createAndSaveTextMessage(account, sessionType, text, true);
        }
    }

    public static IMMessage createAndSaveTextMessage(String account, SessionTypeEnum sessionType, String text, boolean shouldSave) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account, sessionType, text, new Byte(shouldSave ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 10422, new Class[]{String.class, SessionTypeEnum.class, String.class, Boolean.TYPE}, IMMessage.class);
        if (proxyResult.isSupported) {
            return (IMMessage) proxyResult.result;
        } else {
            IMMessage message = MessageBuilder.createTextMessage(account, sessionType, text);
            message.setStatus(MsgStatusEnum.success);
            message.setDirect(MsgDirectionEnum.In);
            message.setFromAccount(account);
            CustomMessageConfig config = new CustomMessageConfig();
            // Unlike tip messages, only the unread count is disabled here; the other config fields
            // keep whatever a new CustomMessageConfig sets.
            config.enableUnreadCount = false;
            message.setConfig(config);

            // shouldSave is forwarded as saveMessageToLocal's boolean argument.
            NIMClient.getService(MsgService.class).saveMessageToLocal(message, shouldSave);
            return message;
        }
    }


}
