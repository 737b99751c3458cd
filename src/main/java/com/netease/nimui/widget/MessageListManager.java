/*
 * Binds a ChatAdapter of IMMessage items to a ListView and keeps it in step with NIM SDK message
 * events. setupAdapter reads the reverseLayout flag when it builds the adapter, so
 * setReverseLayout must come first. setItemListener, notifyDataChanged and the scrolling calls do
 * nothing until the adapter exists. observeMessages registers or unregisters four observers on
 * MsgServiceObserve: status changes replace the matching message by uuid, revokes remove it,
 * receipts only refresh, and attachment progress goes straight to the row view tagged with that
 * uuid. Most methods first defer to PatchProxy and skip their own body when the proxy reports the
 * call as supported.
 */
package com.netease.nimui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.renvafen.utils.StringUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.messageutil.MessageHelper;
import com.netease.nimui.widget.chatrow.NimChatRow;
import com.netease.nimui.widget.chatrow.ChatRowFactory;

import java.util.List;

public class MessageListManager {
    /**
     * Hook passed to every PatchProxy.proxy call in the outer class; each anonymous observer
     * declares its own field of the same name, which shadows this one inside it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private ListView listView;
    private Context context;

    /**
     * Read only when setupAdapter builds the adapter, so changing it afterwards has no effect on
     * an adapter that already exists.
     */
    private boolean reverseLayout = false;

    /**
     * Null until setupAdapter runs. Every method that touches it checks for null, except the
     * status and revoke observers. Those reach it only after findMessageIndex returned a
     * non-negative index, which needs a non-null adapter.
     */
    private ChatAdapter adapter;

    /**
     * Callbacks for taps on message rows; the instance is handed to the adapter in setItemListener
     * rather than kept here.
     */
    public interface MessageItemListener {
        boolean onMessageLongClicked(IMMessage msg, View view);

        void onMessageClicked(IMMessage msg, View view);

        void onMessageResend(IMMessage msg);

        void onUuidClicked(String uuid);

        void onUrlClicked(String url);
    }

    public MessageListManager(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * Scans the adapter's list from the start and returns the position of the first message whose
     * uuid matches. It returns -1 when there is no adapter or no match. A list of n messages costs
     * up to n comparisons per lookup.
     */
    private int findMessageIndex(String uuid) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{uuid}, this
                , changeQuickRedirect, false, 10537
                , new Class[]{String.class}, int.class);
        if (patchProxyResult.isSupported) {
            return (int) patchProxyResult.result;
        } else {
            if (adapter != null) {
                List<IMMessage> messages = adapter.getMessages();
                for (int i = 0; i < messages.size(); i++) {
                    if (StringUtils.isEqual(messages.get(i).getUuid(), uuid)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    public void reloadAdapter() {
        if (PatchProxy.proxy(new Object[]{
        }, this, changeQuickRedirect, false, 10529
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        if (adapter != null) {
            adapter.startCountdown();
        }
    }

    public void selectItem(int pos) {
        if (PatchProxy.proxy(new Object[]{pos}, this, changeQuickRedirect, false, 10533
                , new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (adapter != null) {
            adapter.scrollTo(pos);
        }
    }

    public void setupAdapter(List<IMMessage> messages, ChatRowFactory chatRowFactory) {
        if (PatchProxy.proxy(new Object[]{messages, chatRowFactory}, this, changeQuickRedirect
                , false, 10528
                , new Class[]{List.class, ChatRowFactory.class}, Void.TYPE).isSupported) {
            return;
        }
        // Each call builds a fresh adapter over the caller's list and replaces any earlier one,
        // together with the listener it carried, so setItemListener has to be called again
        // afterwards.
        adapter = new ChatAdapter(context, messages, listView);
        adapter.setKeepScroll(true);
        adapter.setMultiSelect(reverseLayout);
        adapter.setRowFactory(chatRowFactory);
        listView.setAdapter(adapter);
    }

    public void setItemListener(MessageItemListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 10535
                , new Class[]{MessageItemListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // A listener passed before setupAdapter is dropped rather than stored.
        if (adapter != null) {
            adapter.setChatListener(listener);
        }
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    public void pauseAdapter() {
        if (PatchProxy.proxy(new Object[]{
        }, this, changeQuickRedirect, false, 10530
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        if (adapter != null) {
            adapter.stopCountdown();
        }
    }

    /**
     * Replaces the stored message at its position with the updated object, so the row redraws with
     * the new status. Messages not in the list are ignored.
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onEvent(IMMessage message) {
            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 10539
                    , new Class[]{IMMessage.class}, Void.TYPE).isSupported) {
                return;
            }
            int index = findMessageIndex(message.getUuid());
            if (index >= 0) {
                adapter.getMessages().set(index, message);

                // The list was edited in place, so a refresh is needed before the ListView shows
                // the change.
                notifyDataChanged();
            }
        }
    };

    /**
     * Receipts are not matched to any row; the whole list is simply refreshed.
     */
    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onEvent(List<MessageReceipt> receipts) {
            if (PatchProxy.proxy(new Object[]{receipts}, this, changeQuickRedirect, false, 10541
                    , new Class[]{List.class}, Void.TYPE).isSupported) {
                return;
            }
            notifyDataChanged();
        }
    };

    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onEvent(AttachmentProgress progress) {
            if (PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, 10543
                    , new Class[]{AttachmentProgress.class}, Void.TYPE).isSupported) {
                return;
            }
            // chat rows are tagged with their message uuid
            final View v = listView.findViewWithTag(progress.getUuid());
            // Only a row currently in the view hierarchy is found, so progress for messages
            // without a live row is dropped. The instanceof check also rejects null when no view
            // carries that tag.
            if (v instanceof NimChatRow) {
                long total = progress.getTotal();
                long value = progress.getTransferred();
                int percent = 0;
                // Guarding total avoids dividing by zero. For example, 512 of 2048 gives 0.25 *
                // 100 = 25. The cast truncates, so 2047 of 2048 shows 99, not 100.
                if (total != 0) {
                    float p = ((float) value / (float) total) * 100;
                    percent = (int) p;
                }
                ((NimChatRow) v).setProgress(percent);
            }
        }
    };

    private Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onEvent(RevokeMsgNotification notification) {
            if (PatchProxy.proxy(new Object[]{notification}, this, changeQuickRedirect, false, 10545
                    , new Class[]{RevokeMsgNotification.class}, Void.TYPE).isSupported) {
                return;
            }
            // Notifications without a message are ignored.
            if (notification == null || notification.getMessage() == null) {
                return;
            }
            IMMessage message = notification.getMessage();
            // recallMessage runs before the lookup, so it is called even when the message is not
            // in this list.
            MessageHelper.recallMessage(message);
            int index = findMessageIndex(message.getUuid());
            if (index >= 0) {
                // Removal shifts every later message down by one position.
                adapter.getMessages().remove(index);
                notifyDataChanged();
            }
        }
    };

    /**
     * Pass true to register and false to unregister. The same four observer field instances are
     * used both ways, so unregistering refers to exactly the objects that were registered.
     */
    public void observeMessages(boolean register) {
        if (PatchProxy.proxy(new Object[]{new Byte(register ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 10536
                , new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        MsgServiceObserve msgService = NIMClient.getService(MsgServiceObserve.class);
        msgService.observeMsgStatus(messageStatusObserver, register);
        msgService.observeMessageReceipt(receiptObserver, register);
        msgService.observeAttachmentProgress(progressObserver, register);
        msgService.observeRevokeMessage(revokeObserver, register);
    }

    /**
     * Every observer path that changes the list ends here; without an adapter it does nothing.
     */
    public void notifyDataChanged() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 10531
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public void clearAdapter() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 10532
                , new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        if (adapter != null) {
            adapter.scrollToBottom();
        }
    }
}
