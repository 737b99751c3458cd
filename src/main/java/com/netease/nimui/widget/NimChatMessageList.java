/*
 * Drives a ListView of IM messages through a NimMessageAdapter and keeps it in step with SDK
 * events from MsgServiceObserve. The constructor stores the view, and init() creates the adapter.
 * Settings such as setShowUserNick must come before init(), while setItemClickListener only works
 * after it. registerObservers(true) subscribes four observers. Status and revoke events find a
 * message by uuid in the adapter's own list, change that list in place and refresh. Progress
 * events update the matching on-screen row directly.
 */
package com.netease.nimui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.renvafen.utils.StringUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimui.adapter.NimMessageAdapter;
import com.netease.nimui.utils.NimCommonUtils;
import com.netease.nimui.widget.chatrow.NimChatRow;
import com.netease.nimui.widget.chatrow.NimCustomChatRowProvider;

import java.util.List;

/**
 * 消息列表
 */
public class NimChatMessageList {

    /**
     * 控件
     */
    private ListView lvMessage;

    /**
     * Read only inside init(), so a change made later does not reach the current adapter.
     */
    private boolean showUserNick = false;

    /**
     * adapter
     */
    private NimMessageAdapter messageAdapter;

    /**
     * context
     */
    private Context context;

    /**
     * The stored context is later handed to the adapter in init().
     */
    public NimChatMessageList(Context appContext, ListView lvMessage) {
        this.context = appContext;
        this.lvMessage = lvMessage;
    }

    /**
     * Does nothing before init(), since messageAdapter is only assigned there.
     */
    public void cancelCountDown() {
        if (messageAdapter != null) {
            messageAdapter.cancelCountDown();
        }
    }

    /**
     * Unlike the other delegating methods there is no null check, so this must only be called
     * after init().
     */
    public IMMessage getItem(int position) {
        return messageAdapter.getItem(position);
    }

    public NimMessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    /**
     * Each call replaces the adapter. A click listener set on the previous one is not carried
     * over, so setItemClickListener has to follow init().
     */
    public void init(List<IMMessage> messages, NimCustomChatRowProvider provider) {
        //set adapter
        messageAdapter = new NimMessageAdapter(context, messages, lvMessage);
        messageAdapter.setShowAvatar(true);
        messageAdapter.setShowUserName(showUserNick);
        messageAdapter.setEaseCustomChatRowProvider(provider);
        lvMessage.setAdapter(messageAdapter);
    }

    public void refresh() {
        if (messageAdapter != null) {
            messageAdapter.refresh();
        }
    }

    public void refreshSeekTo(int position) {
        if (messageAdapter != null) {
            messageAdapter.refreshSeekTo(position);
        }
    }

    public void refreshSelectLast() {
        if (messageAdapter != null) {
            messageAdapter.refreshSelectLast();
        }
    }

    /**
     * 将消息注册到SDK sdk回调
     *
     * @param register
     */
    public void registerObservers(boolean register) {
        // The same flag is passed to all four subscriptions, and the same observer instances are
        // used each time, so a later call with false removes exactly what a call with true added.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
        service.observeRevokeMessage(revokeMessageObserver, register);
    }

    /**
     * 列表项点击选项卡
     *
     * @param listItemClickListener
     */
    public void setItemClickListener(MessageListItemClickListener listItemClickListener) {
        // Silently ignored if init() has not run yet.
        if (messageAdapter != null) {
            messageAdapter.setItemClickListener(listItemClickListener);
        }
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    /**
     * 消息状态发送变化
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Replaces the stored copy with the SDK's updated instance so the redraw shows the new
            // status. An index of -1 means the message is not loaded, or there is no adapter, and
            // the event is dropped.
            int index = getItemIndex(message.getUuid());
            if (index >= 0) {
                List<IMMessage> msgList = messageAdapter.getMessages();
                msgList.set(index, message);
                refresh();
            }
        }
    };

    /**
     * 消息已读回执
     */
    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> receipts) {
            // The receipts themselves are not inspected; the whole list is simply redrawn.
            refresh();
        }
    };

    /**
     * 消息附件上传/下载进度变化
     */
    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // The row is found by a view tag equal to the message uuid, so only rows that
            // currently have a view receive progress. Otherwise the event is ignored.
            View view = lvMessage.findViewWithTag(progress.getUuid());
            // The percentage is transferred/total*100, truncated to an int. For example, 512 of
            // 2048 gives 0.25*100 = 25. A total of 0 reports 0 rather than dividing.
            if (view instanceof NimChatRow) {
                ((NimChatRow) view).onDownloadAttachmentChange(progress.getTotal() == 0 ? 0 :
                        (int) ((float) progress.getTransferred() / (float) progress.getTotal() * 100));
            }
        }
    };

    /**
     * 消息撤回
     */
    private Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            // Notifications without a message are ignored before any lookup.
            if (revokeMsgNotification == null || revokeMsgNotification.getMessage() == null) {
                return;
            }

            IMMessage message = revokeMsgNotification.getMessage();
            // Runs for every revoked message, even one that is not in the loaded list.
            NimCommonUtils.onRevokeMessage(message);


            int index = getItemIndex(message.getUuid());
            // The message is removed from the adapter's backing list only if it is currently
            // loaded.
            if (index >= 0) {
                messageAdapter.getMessages().remove(index);
                refresh();
            }

        }
    };

    /**
     * Does a linear scan and returns the first position whose uuid matches. It returns -1 when
     * nothing matches or init() has not created the adapter.
     */
    private int getItemIndex(String uuid) {
        if (messageAdapter != null) {
            List<IMMessage> msgList = messageAdapter.getMessages();
            for (int i = 0; i < msgList.size(); i++) {
                if (StringUtils.equals(msgList.get(i).getUuid(), uuid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public interface MessageListItemClickListener {
        /**
         * 重新发送
         *
         * @param message
         */
        void onResendClick(IMMessage message);

        /**
         * 点击气泡
         *
         * @param message
         * @param view
         * @return
         */
        boolean onBubbleClick(IMMessage message, View view);

        /**
         * 点击头像
         *
         * @param account
         */
        void onUserAvatarClick(String account);


        /**
         * 长安头像
         *
         * @param account
         */
        void onUserAvatarLongClick(String account);

        /**
         * 长按气泡
         *
         * @param message
         * @param view
         */
        void onBubbleLongClick(IMMessage message, View view);


        //  Cancel边框点击
        void onCancelEventP2PAccept(String account, boolean isBlocked);

        //  Cancel边框点击
        void onCancelEventP2PRefuse(String account, boolean isBlocked);

        //  Change日期
        void onChangeEventP2PDate(String account);

        //  取消P2P事件
        void onCancelEventP2P(String account);

        //  删除约会要求
        void onRefuseEventP2P(String date);

        //  接受约会要求
        void onAcceptEventP2P(String account);

        //  Talk日期
        void onTalkEventP2PDate(String account);


        void onChangeEventP2PAccept(String account);

        void onChangeEventP2PRefuse(String account);



        /**
         * 点击了什么建议
         * @param which
         * @param help
         */
        void onHelpQuestionClick(int which,String help);

    }

    /**
     * A no-op implementation of every callback, with onBubbleClick returning false, so callers can
     * subclass it and override only the events they handle.
     */
    public static class MessageListItemClickAdapter implements MessageListItemClickListener {

        @Override
        public void onResendClick(IMMessage message) {
        }

        @Override
        public boolean onBubbleClick(IMMessage message, View view) {
            return false;
        }

        @Override
        public void onUserAvatarClick(String account) {
        }

        @Override
        public void onUserAvatarLongClick(String account) {
        }

        @Override
        public void onBubbleLongClick(IMMessage message, View view) {

        }

        @Override
        public void onCancelEventP2PAccept(String account, boolean isRead) {

        }

        @Override
        public void onCancelEventP2PRefuse(String account, boolean isRead) {

        }

        @Override
        public void onChangeEventP2PDate(String account) {

        }

        @Override
        public void onCancelEventP2P(String account) {

        }

        @Override
        public void onRefuseEventP2P(String date) {

        }

        @Override
        public void onAcceptEventP2P(String account) {

        }

        @Override
        public void onTalkEventP2PDate(String account) {

        }

        @Override
        public void onChangeEventP2PAccept(String account) {

        }

        @Override
        public void onChangeEventP2PRefuse(String account) {

        }

        @Override
        public void onHelpQuestionClick(int which, String help) {

        }
    }
}
