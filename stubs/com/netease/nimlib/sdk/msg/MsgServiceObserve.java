/*
 * Unlike the NetEase SDK, where MsgServiceObserve is an interface fetched through
 * NIMClient.getService, this stub is a plain class whose package-visible Observers fields hold the
 * registrations for MsgService to notify.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.core.Observers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: registration of the message observers;
 * MsgService notifies them on the main thread.
 */
public class MsgServiceObserve {
    final Observers<List<IMMessage>> receiveMessage = new Observers<>();
    final Observers<CustomNotification> customNotification = new Observers<>();
    final Observers<List<RecentContact>> recentContact = new Observers<>();
    final Observers<IMMessage> msgStatus = new Observers<>();
    final Observers<List<MessageReceipt>> messageReceipt = new Observers<>();
    final Observers<AttachmentProgress> attachmentProgress = new Observers<>();
    final Observers<RevokeMsgNotification> revokeMessage = new Observers<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveMessage.register(observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        customNotification.register(observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recentContact.register(observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        msgStatus.register(observer, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        messageReceipt.register(observer, register);
    }

    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        attachmentProgress.register(observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        revokeMessage.register(observer, register);
    }
}
