package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.core.Dispatch;
import com.netease.nimlib.core.Json;
import com.netease.nimlib.core.Result;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the message service,
 * working in the app's own process. Each account has its own store of messages (kept as the SDK's
 * database keeps them: attachments as JSON text, custom ones read back through the app's
 * registered parser) and its recent contacts with unread counts. It is the IM server as well: every
 * account's store is here, one account logged in at a time. A send moves from sending to success (or
 * fail) on the main thread, as the service's reply would; a P2P message sent lands in the peer's store
 * too, and a custom notification waits for the peer's next login (unless it is for online users only).
 * The app's server sends through it too (sendFromServer), and it answers a P2P message to an account whose
 * auto-reply is on with that reply, once per sender (setAutoReplies, that server's side). What that server keeps
 * for its users reaches them each time the service starts afresh (setOnStart).
 */
public class MsgService {
    private static volatile Function<String, String> autoReplies;
    private static volatile Runnable onStart;
    private final MsgServiceObserve observe;
    /**
     * Held only in memory, so every account's messages and contacts are lost when NIMClient starts
     * afresh. The SDK keeps each account's messages in a database on the device that outlives the
     * process.
     */
    private final Map<String, Store> stores = new HashMap<>();
    /** The "account/sender" pairs whose sender the account's auto-reply has answered. */
    private final Set<String> answered = new HashSet<>();
    private MsgAttachmentParser customParser;
    private long seq;

    public MsgService(MsgServiceObserve observe, AuthServiceObserver auth) {
        this.observe = observe;
        auth.observeOnlineStatus(code -> {
            if (code == StatusCode.LOGINED) {
                deliverNotifications();
            }
        }, true);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.customParser = parser;
    }

    /**
     * resend is never read. A message whose uuid is already stored is rewritten in place by put,
     * keeping its seq and so its order, and a new one is added; the SDK uses the flag to mark the
     * call as a resend of a message that failed.
     */
    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final Result<Void> result = new Result<>();
        final String account = NIMClient.getCurrentAccount();
        message.setDirect(MsgDirectionEnum.Out);
        if (account == null) {
            message.setStatus(MsgStatusEnum.fail);
            Dispatch.later(() -> result.complete(ResponseCode.RES_UNLOGIN, null, null));
            return result;
        }
        message.setFromAccount(account);
        message.setStatus(MsgStatusEnum.sending);
        final FileAttachment file = message.getAttachment() instanceof FileAttachment ? (FileAttachment) message.getAttachment() : null;
        if (file != null) {
            message.setAttachStatus(AttachStatusEnum.transferring);
        }
        final RecentContact contact = put(account, message, false);
        observe.recentContact.notify(Collections.singletonList(contact));
        Dispatch.later(() -> {
            // No upload happens. The attachment counts as sent when its local path names an
            // existing file, and the peer's copy refers to that same path.
            boolean sent = file == null || (file.getPath() != null && new File(file.getPath()).isFile());
            if (file != null) {
                // Only one progress report, all bytes or none; the SDK reports progress repeatedly
                // as the upload goes.
                observe.attachmentProgress.notify(new AttachmentProgress(message.getUuid(), sent ? file.getSize() : 0, file.getSize()));
                message.setAttachStatus(sent ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
            }
            message.setStatus(sent ? MsgStatusEnum.success : MsgStatusEnum.fail);
            update(account, message);
            observe.msgStatus.notify(message);
            if (sent && message.getSessionType() == SessionTypeEnum.P2P && !account.equals(message.getSessionId())) {
                deliver(account, message, true);
            }
            result.complete(sent ? ResponseCode.RES_SUCCESS : ResponseCode.RES_ENONEXIST, null, null);
        });
        return result;
    }

    /**
     * Passes the notification to its P2P peer, who is not logged in while the sender is: it waits for the
     * peer's next login, unless it is for online users only (then no one gets it).
     */
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            return Result.failed(ResponseCode.RES_UNLOGIN);
        }
        notification.setFromAccount(account);
        notification.setTime(System.currentTimeMillis());
        if (notification.getSessionType() == SessionTypeEnum.P2P && !notification.isSendToOnlineUserOnly()) {
            synchronized (this) {
                store(notification.getSessionId()).notifications.add(notification);
            }
        }
        return Result.success(null);
    }

    /** Hands the logged-in account the notifications that waited for it. */
    private void deliverNotifications() {
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            return;
        }
        List<CustomNotification> waiting;
        synchronized (this) {
            Store store = store(account);
            waiting = new ArrayList<>(store.notifications);
            store.notifications.clear();
        }
        for (CustomNotification notification : waiting) {
            observe.customNotification.notify(notification);
        }
    }

    /** The app's server's side: each account's auto-reply as a custom attachment's JSON text, null while it is off. */
    public static void setAutoReplies(Function<String, String> source) {
        autoReplies = source;
    }

    /** The app's server's side: what it sends through the IM server each time the service starts afresh. */
    public static void setOnStart(Runnable sends) {
        onStart = sends;
    }

    /** Called as the service starts afresh (NIMClient): the app's server sends what it keeps for its users. */
    public static void started() {
        Runnable sends = onStart;
        if (sends != null) {
            sends.run();
        }
    }

    /**
     * The IM server's side, as the app's server sends with it: a P2P message in the name of from (a user or a
     * notice account), kept in from's store as sent and delivered to its peer; each side's observers hear of
     * it when that side is logged in.
     */
    public void sendFromServer(String from, IMMessage message) {
        message.setDirect(MsgDirectionEnum.Out);
        message.setStatus(MsgStatusEnum.success);
        message.setFromAccount(from);
        tell(from, message.getUuid(), put(from, message, false));
        deliver(from, message, false);
    }

    /**
     * The peer's copy of a sent message: from the sender, in the session named by the sender, unread
     * unless its config says otherwise; the peer's observers hear of it when the peer is logged in. A
     * message a user sent (answer) is answered with the peer's auto-reply, if it is on, the first time.
     */
    private void deliver(String from, IMMessage sent, boolean answer) {
        String peer = sent.getSessionId();
        IMMessage in = new IMMessage(sent.getUuid(), from, sent.getSessionType(), sent.getMsgType(), sent.getTime());
        in.setDirect(MsgDirectionEnum.In);
        in.setStatus(MsgStatusEnum.success);
        in.setFromAccount(from);
        in.setFromNick(sent.getFromNick());
        in.setContent(sent.getContent());
        in.setAttachment(sent.getAttachment());
        in.setRemoteExtension(sent.getRemoteExtension());
        in.setConfig(sent.getConfig());
        CustomMessageConfig config = sent.getConfig();
        tell(peer, in.getUuid(), put(peer, in, config == null || config.enableUnreadCount));
        Function<String, String> replies = autoReplies;
        String reply = answer && replies != null ? replies.apply(peer) : null;
        boolean first;
        synchronized (this) {
            first = reply != null && answered.add(peer + "/" + from);
        }
        if (first) {
            IMMessage message = new IMMessage(UUID.randomUUID().toString().replace("-", ""), from, SessionTypeEnum.P2P,
                    MsgTypeEnum.custom, System.currentTimeMillis());
            message.setAttachment(send -> reply);
            sendFromServer(peer, message);
        }
    }

    /** A message just put in the account's store, with its session's row: the account's observers hear of it when it is logged in. */
    private void tell(String account, String uuid, RecentContact contact) {
        if (!account.equals(NIMClient.getCurrentAccount())) return;
        IMMessage stored;
        synchronized (this) {
            stored = store(account).rows.get(uuid).toMessage(customParser);
        }
        observe.receiveMessage.notify(Collections.singletonList(stored));
        observe.recentContact.notify(Collections.singletonList(contact));
    }

    /** Tells the peer that the session was read up to the message; with no peer device it is only accepted. */
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        return NIMClient.getCurrentAccount() == null ? Result.<Void>failed(ResponseCode.RES_UNLOGIN) : Result.<Void>success(null);
    }

    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        return saveMessageToLocalEx(message, notify, message.getTime());
    }

    /**
     * Stores the message at the given time without sending it. A received message that counts as
     * unread raises its contact's unread count; notify hands it to the receive observers as an
     * arrived message.
     */
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            return Result.failed(ResponseCode.RES_UNLOGIN);
        }
        message.setTime(time);
        CustomMessageConfig config = message.getConfig();
        boolean unread = message.getDirect() == MsgDirectionEnum.In && (config == null || config.enableUnreadCount);
        RecentContact contact = put(account, message, unread);
        if (notify) {
            observe.receiveMessage.notify(Collections.singletonList(message));
            observe.recentContact.notify(Collections.singletonList(contact));
        }
        return Result.success(null);
    }

    /** Writes the message's status, attachment and extensions back to the store. */
    public void updateIMMessage(IMMessage message) {
        String account = NIMClient.getCurrentAccount();
        if (account != null) {
            update(account, message);
        }
    }

    public void updateIMMessageStatus(IMMessage message) {
        updateIMMessage(message);
    }

    public void deleteChattingHistory(IMMessage message) {
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            return;
        }
        synchronized (this) {
            Store store = store(account);
            Row row = store.rows.remove(message.getUuid());
            if (row == null) {
                return;
            }
            Contact contact = store.contacts.get(key(row.sessionId, row.sessionType));
            if (contact != null && row.uuid.equals(contact.recentMessageId)) {
                Row latest = null;
                for (Row r : store.rows.values()) {
                    if (r.sessionId.equals(row.sessionId) && r.sessionType == row.sessionType
                            && (latest == null || ORDER.compare(r, latest) > 0)) {
                        latest = r;
                    }
                }
                contact.recentMessageId = latest == null ? null : latest.uuid;
                contact.time = latest == null ? contact.time : latest.time;
            }
        }
    }

    /**
     * The file of an attachment is where its sender keeps it (there is no file server): the
     * download succeeds when that file is there.
     */
    public AbortableFuture<Void> downloadAttachment(final IMMessage message, boolean thumb) {
        // thumb is never read: the whole file's presence at its local path decides the outcome.
        // The SDK fetches only the thumbnail when thumb is set.
        final Result<Void> result = new Result<>();
        final MsgAttachment attachment = message.getAttachment();
        Dispatch.later(() -> {
            if (!(attachment instanceof FileAttachment)) {
                result.complete(ResponseCode.RES_ENONEXIST, null, null);
                return;
            }
            FileAttachment file = (FileAttachment) attachment;
            boolean there = file.getPath() != null && new File(file.getPath()).isFile();
            observe.attachmentProgress.notify(new AttachmentProgress(message.getUuid(), there ? file.getSize() : 0, file.getSize()));
            message.setAttachStatus(there ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
            updateIMMessageStatus(message);
            observe.msgStatus.notify(message);
            result.complete(there ? ResponseCode.RES_SUCCESS : ResponseCode.RES_ENONEXIST, null, null);
        });
        return result;
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> messages = new ArrayList<>();
        String account = NIMClient.getCurrentAccount();
        if (account == null || uuids == null) {
            return messages;
        }
        synchronized (this) {
            Store store = store(account);
            for (String uuid : uuids) {
                Row row = store.rows.get(uuid);
                if (row != null) {
                    messages.add(row.toMessage(customParser));
                }
            }
        }
        return messages;
    }

    /**
     * Up to limit messages of the anchor's session next to the anchor (older or newer, the anchor
     * itself left out; an anchor at time 0 stands at the newest end), in ascending time order when
     * asc is set, else descending.
     */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            return Result.failed(ResponseCode.RES_UNLOGIN);
        }
        List<Row> session = new ArrayList<>();
        synchronized (this) {
            Store store = store(account);
            Row self = store.rows.get(anchor.getUuid());
            for (Row row : store.rows.values()) {
                if (!row.sessionId.equals(anchor.getSessionId()) || row.sessionType != anchor.getSessionType() || row == self) {
                    continue;
                }
                int side = self != null ? ORDER.compare(row, self) : anchor.getTime() == 0 ? -1 : Long.compare(row.time, anchor.getTime());
                if (direction == QueryDirectionEnum.QUERY_OLD ? side < 0 : side > 0) {
                    session.add(row);
                }
            }
        }
        Collections.sort(session, ORDER);
        List<Row> picked = direction == QueryDirectionEnum.QUERY_OLD
                ? session.subList(Math.max(0, session.size() - limit), session.size())
                : session.subList(0, Math.min(limit, session.size()));
        List<IMMessage> messages = new ArrayList<>();
        for (Row row : picked) {
            messages.add(row.toMessage(customParser));
        }
        if (!asc) {
            Collections.reverse(messages);
        }
        return Result.success(messages);
    }

    /** The account's conversations, newest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> contacts = new ArrayList<>();
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            return contacts;
        }
        synchronized (this) {
            for (Contact contact : store(account).contacts.values()) {
                contacts.add(contact.snapshot());
            }
        }
        Collections.sort(contacts, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return contacts;
    }

    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        String account = NIMClient.getCurrentAccount();
        if (account == null) {
            return;
        }
        RecentContact changed = null;
        synchronized (this) {
            Contact contact = store(account).contacts.get(key(sessionId, sessionType));
            if (contact != null && contact.unreadCount > 0) {
                contact.unreadCount = 0;
                changed = contact.snapshot();
            }
        }
        if (changed != null) {
            observe.recentContact.notify(Collections.singletonList(changed));
        }
    }

    public int getTotalUnreadCount() {
        String account = NIMClient.getCurrentAccount();
        int total = 0;
        if (account != null) {
            synchronized (this) {
                for (Contact contact : store(account).contacts.values()) {
                    total += contact.unreadCount;
                }
            }
        }
        return total;
    }

    /** Stores a new message (or rewrites one with the same uuid) and updates its contact. */
    private synchronized RecentContact put(String account, IMMessage message, boolean unread) {
        Store store = store(account);
        Row old = store.rows.get(message.getUuid());
        Row row = new Row(message, old != null ? old.seq : ++seq);
        store.rows.put(row.uuid, row);
        String key = key(row.sessionId, row.sessionType);
        Contact contact = store.contacts.get(key);
        if (contact == null) {
            contact = new Contact(row.sessionId, row.sessionType);
            store.contacts.put(key, contact);
        }
        Row recent = contact.recentMessageId == null ? null : store.rows.get(contact.recentMessageId);
        if (recent == null || ORDER.compare(row, recent) >= 0) {
            contact.recentMessageId = row.uuid;
            contact.time = row.time;
        }
        if (unread && old == null) {
            contact.unreadCount++;
        }
        return contact.snapshot();
    }

    private synchronized void update(String account, IMMessage message) {
        Store store = store(account);
        Row old = store.rows.get(message.getUuid());
        if (old != null) {
            store.rows.put(old.uuid, new Row(message, old.seq));
        }
    }

    private Store store(String account) {
        Store store = stores.get(account);
        if (store == null) {
            store = new Store();
            stores.put(account, store);
        }
        return store;
    }

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }

    private static final Comparator<Row> ORDER = (a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Long.compare(a.seq, b.seq);

    private static final class Store {
        final Map<String, Row> rows = new LinkedHashMap<>();
        final Map<String, Contact> contacts = new LinkedHashMap<>();
        final List<CustomNotification> notifications = new ArrayList<>();
    }

    private static final class Contact {
        final String contactId;
        final SessionTypeEnum sessionType;
        String recentMessageId;
        long time;
        int unreadCount;

        Contact(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        RecentContact snapshot() {
            return new RecentContact(contactId, sessionType, recentMessageId, time, unreadCount);
        }
    }

    /** One stored message, as a database row holds it. */
    private static final class Row {
        final long seq;
        final String uuid;
        final String sessionId;
        final SessionTypeEnum sessionType;
        final MsgTypeEnum msgType;
        final MsgDirectionEnum direct;
        final MsgStatusEnum status;
        final AttachStatusEnum attachStatus;
        final String fromAccount;
        final String fromNick;
        final String content;
        final String attach;
        final long time;
        final String remoteExtension;
        final String localExtension;
        final boolean remoteRead;
        final CustomMessageConfig config;

        Row(IMMessage m, long seq) {
            this.seq = seq;
            this.uuid = m.getUuid();
            this.sessionId = m.getSessionId();
            this.sessionType = m.getSessionType();
            this.msgType = m.getMsgType();
            this.direct = m.getDirect();
            this.status = m.getStatus();
            this.attachStatus = m.getAttachStatus();
            this.fromAccount = m.getFromAccount();
            this.fromNick = m.getFromNick();
            this.content = m.getContent();
            this.attach = m.getAttachStr();
            this.time = m.getTime();
            this.remoteExtension = Json.fromMap(m.getRemoteExtension());
            this.localExtension = Json.fromMap(m.getLocalExtension());
            this.remoteRead = m.isRemoteRead();
            this.config = m.getConfig();
        }

        IMMessage toMessage(MsgAttachmentParser customParser) {
            IMMessage m = new IMMessage(uuid, sessionId, sessionType, msgType, time);
            m.setDirect(direct);
            m.setStatus(status);
            m.setAttachStatus(attachStatus);
            m.setFromAccount(fromAccount);
            m.setFromNick(fromNick);
            m.setContent(content);
            m.setAttachment(parse(customParser));
            m.setRemoteExtension(Json.toMap(remoteExtension));
            m.setLocalExtension(Json.toMap(localExtension));
            m.setRemoteRead(remoteRead);
            m.setConfig(config);
            return m;
        }

        private MsgAttachment parse(MsgAttachmentParser customParser) {
            if (attach == null) {
                return null;
            }
            switch (msgType) {
                case custom:
                    return customParser == null ? null : customParser.parse(attach);
                case location: {
                    LocationAttachment location = new LocationAttachment();
                    location.fromJson(attach);
                    return location;
                }
                default: {
                    FileAttachment file = msgType == MsgTypeEnum.image ? new ImageAttachment()
                            : msgType == MsgTypeEnum.video ? new VideoAttachment()
                            : msgType == MsgTypeEnum.audio ? new AudioAttachment() : new FileAttachment();
                    file.fromJson(attach);
                    return file;
                }
            }
        }
    }
}
