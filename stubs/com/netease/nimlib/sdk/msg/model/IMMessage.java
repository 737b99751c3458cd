package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: one message. MessageBuilder makes them and
 * MsgService stores them; a query gives fresh objects read from the store.
 */
public class IMMessage implements Serializable {
    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private String fromAccount;
    private String fromNick;
    private String content;
    private MsgAttachment attachment;
    private long time;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private boolean remoteRead;
    private CustomMessageConfig config;
    private Map<String, Object> pushPayload;

    public IMMessage(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, long time) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.time = time;
    }

    /** The extra fields pushed with this message's notification. */
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    /** The attachment as the JSON text that is stored and sent. */
    public String getAttachStr() {
        return attachment == null ? null : attachment.toJson(false);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    /** Whether the peer has read this sent message (a read receipt came). */
    public boolean isRemoteRead() {
        return remoteRead;
    }

    public void setRemoteRead(boolean remoteRead) {
        this.remoteRead = remoteRead;
    }

    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }
}
