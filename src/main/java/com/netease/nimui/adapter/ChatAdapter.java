/*
 * Feeds a ListView of chat messages. Each IMMessage is classified by message type and direction
 * into a view type. That type picks a built-in NimChatRow subclass, or a row from an optional
 * ChatRowFactory, and each row is tagged with its message uuid before being bound. The uuid tag
 * links the list to the countdown map: startCountdown runs a once-per-second timer on the main
 * thread that finds rows by tag, counts them down and hides them at zero, until stopCountdown
 * disposes it. Most methods first consult PatchProxy and return its result when it reports the
 * call as supported, running the local body only otherwise.
 */
package com.netease.nimui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.widget.chatrow.ChatRowFactory;
import com.netease.nimui.widget.chatrow.NimChatRow;
import com.netease.nimui.widget.chatrow.NimChatRowImage;
import com.netease.nimui.widget.chatrow.NimChatRowLocation;
import com.netease.nimui.widget.chatrow.NimChatRowText;
import com.netease.nimui.widget.chatrow.NimChatRowTip;
import com.netease.nimui.widget.chatrow.NimChatRowUnknown;
import com.netease.nimui.widget.chatrow.NimChatRowVideo;
import com.netease.nimui.widget.chatrow.NimChatRowVoice;
import com.netease.nimui.widget.MessageListManager.MessageItemListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 消息列表适配器
 */
public class ChatAdapter extends BaseAdapter {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Countdowns keyed by message uuid, the same string getView stores as each row's tag. Nothing
     * in this class adds entries. The map is public, and the timer removes an entry only once it
     * reaches zero while its row is on screen.
     */
    public Map<String, Countdown> countdowns = new ArrayMap<>();
    /**
     * The list passed to the constructor is kept and read directly, so changes made to that list
     * appear after refresh().
     */
    private List<IMMessage> messages;
    private ListView listView;
    private Context context;
    private boolean multiSelect;
    private boolean keepScroll;
    /**
     * Handle of the running interval timer; null when none is running, which makes a repeated
     * stopCountdown do nothing.
     */
    private Disposable subscription;
    private MessageItemListener listener;
    /**
     * Optional hook; while it is null only the built-in view types 0 to 10 and their row classes
     * are used.
     */
    private ChatRowFactory rowFactory;

    public ChatAdapter(Context context, List<IMMessage> messages, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.messages = messages;
    }

    @Override
    public int getViewTypeCount() {
        // When PatchProxy reports isSupported, its result is returned and the local logic below is
        // skipped; the same guard opens the other proxied methods in these adapters.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10401, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else {
            if (rowFactory != null) {
                int provided = rowFactory.getCustomViewTypeCount();
                if (provided > 0) {
                    // Built-in types take 12 slots and custom types are added on top, e.g. a
                    // factory reporting 3 custom types gives 15; a count of zero or less leaves
                    // 12.
                    return 12 + provided;
                }
            }
            return 12;
        }
    }

    /**
     * Builds a row for a type from getItemViewType. Each even/odd pair maps to one row class for
     * outgoing/incoming messages, and 10 is a tip row. Any other value, including -1 and custom
     * types, falls to the unknown row.
     */
    private NimChatRow createRow(Context context, IMMessage message, int type) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, message, new Integer(type)}, this, changeQuickRedirect, false, 10404, new Class[]{Context.class, IMMessage.class, Integer.TYPE}, NimChatRow.class);
        if (result.isSupported) {
            return (NimChatRow) result.result;
        }
        NimChatRow row;
        switch (type) {
            case 0:
            case 1:
                row = new NimChatRowText(context, message, this);
                break;
            case 2:
            case 3:
                row = new NimChatRowImage(context, message, this);
                break;
            case 4:
            case 5:
                row = new NimChatRowVideo(context, message, this);
                break;
            case 6:
            case 7:
                row = new NimChatRowLocation(context, message, this);
                break;
            case 8:
            case 9:
                row = new NimChatRowVoice(context, message, this);
                break;
            case 10:
                row = new NimChatRowTip(context, message, this);
                break;
            default:
                row = new NimChatRowUnknown(context, message, this);
                break;
        }
        // The factory is asked after the built-in row is built, and a non-null row from it
        // replaces that row. A factory can therefore override built-in types as well as serve
        // custom ones, while null keeps the built-in row.
        if (rowFactory != null) {
            NimChatRow provided = rowFactory.createChatRow(context, message, type, this);
            if (provided != null) {
                return provided;
            }
        }
        return row;
    }

    @Override
    public int getCount() {
        // A null message list counts as empty.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10400, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else if (messages != null) {
            return messages.size();
        } else {
            return 0;
        }
    }

    public IMMessage getMessage(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 10399, new Class[]{Integer.TYPE}, IMMessage.class);
        if (result.isSupported) {
            return (IMMessage) result.result;
        } else {
            IMMessage message = null;
            // A position at or past the end gives null instead of throwing; callers must still
            // pass a non-negative position, since it goes straight to get.
            if (messages != null && position < messages.size()) {
                message = messages.get(position);
            }
            return message;
        }
    }

    @Override
    public Object getItem(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 10405, new Class[]{Integer.TYPE}, Object.class);
        if (result.isSupported) {
            return result.result;
        } else {
            return getMessage(position);
        }
    }

    /**
     * Ids are plain positions, so an item's id changes when messages are inserted above it.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 10402, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        } else {
            // Stays -1 for a null message or any message type not handled below.
            int type = -1;
            IMMessage message = getMessage(position);
            if (message != null) {
                switch (message.getMsgType()) {
                    case text:
                        // Outgoing messages (direction not In) take the even code and incoming
                        // ones the odd code, e.g. an incoming image gives 3 and an outgoing image
                        // 2; tips ignore direction.
                        type = message.getDirect() == MsgDirectionEnum.In ? 1 : 0;
                        break;
                    case image:
                        type = message.getDirect() == MsgDirectionEnum.In ? 3 : 2;
                        break;
                    case video:
                        type = message.getDirect() == MsgDirectionEnum.In ? 5 : 4;
                        break;
                    case audio:
                        type = message.getDirect() == MsgDirectionEnum.In ? 9 : 8;
                        break;
                    case location:
                        type = message.getDirect() == MsgDirectionEnum.In ? 7 : 6;
                        break;
                    case tip:
                        type = 10;
                        break;
                }
                // A positive custom type from the factory overrides the built-in one; zero or
                // negative keeps it.
                if (rowFactory != null) {
                    int provided = rowFactory.getCustomViewType(message);
                    if (provided > 0) {
                        type = provided;
                    }
                }
            }
            return type;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(position), convertView, parent}, this, changeQuickRedirect, false, 10403, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        } else {
            IMMessage message = getMessage(position);
            // A non-null convertView is reused as is, relying on ListView handing back only views
            // created for the same item view type.
            if (convertView == null) {
                convertView = createRow(context, message, getItemViewType(position));
            }
            // Tagging with the message uuid is how the countdown timer later finds this row with
            // findViewWithTag. A recycled row is re-tagged with its new message's uuid.
            convertView.setTag(message.getUuid());
            ((NimChatRow) convertView).bind(message, position, listener);
            return convertView;
        }
    }

    public void scrollTo(int index) {
        // Refreshes first so the list reflects the current messages before jumping to the index.
        if (!PatchProxy.proxy(new Object[]{new Integer(index)}, this, changeQuickRedirect, false, 10398, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            refresh();
            listView.setSelection(index);
        }
    }

    public void startCountdown() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10394, new Class[0], Void.TYPE).isSupported) {
            // interval(0, 1, SECONDS) emits at once and then every second. Values are observed on
            // the main thread because the rows' views are touched in tick.
            subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void accept(Object o) throws Exception {
                            if (!PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 10407, new Class[]{Object.class}, Void.TYPE).isSupported) {
                                tick((Long) o);
                            }
                        }

                        // 每秒递减各倒计时，到期时隐藏对应行并移除
                        public void tick(Long t) {
                            if (!PatchProxy.proxy(new Object[]{t}, this, changeQuickRedirect, false, 10406, new Class[]{Long.class}, Void.TYPE).isSupported) {
                                // Every entry is decremented on each tick, visible or not, but
                                // only an entry whose row is currently in the list can be hidden
                                // and removed. An off-screen countdown can therefore go below zero
                                // and is hidden on the first tick its row is found. E.g. remaining
                                // 3 with the row visible: ticks give 2, 1, 0, so the third tick,
                                // two seconds after start, hides it.
                                Iterator<Map.Entry<String, Countdown>> iterator = countdowns.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next().getKey();
                                    Countdown countdown = countdowns.get(key);
                                    countdown.remaining--;
                                    View row = listView.findViewWithTag(key);
                                    if (row instanceof NimChatRow) {
                                        // The stopped flag makes onRecycle run only on the first
                                        // tick the row is found.
                                        if (!countdown.stopped) {
                                            ((NimChatRow) row).onRecycle();
                                            countdown.stopped = true;
                                        }
                                        if (countdown.remaining <= 0) {
                                            ((NimChatRow) row).onHide();
                                            countdown.finished = true;
                                            // Removing through the iterator lets the entry be
                                            // dropped mid-loop without breaking the iteration over
                                            // the map.
                                            iterator.remove();
                                        } else {
                                            ((NimChatRow) row).onPositionBound(countdown.remaining);
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    public void setChatListener(MessageItemListener listener) {
        this.listener = listener;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void scrollToBottom() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10397, new Class[0], Void.TYPE).isSupported) {
            refresh();
            // Selects the last index; the message list must be non-null here.
            listView.setSelection(messages.size() - 1);
        }
    }

    public void stopCountdown() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10395, new Class[0], Void.TYPE).isSupported) {
            // Disposing ends the interval timer; clearing the field turns later calls into no-ops.
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }
    }

    public boolean isKeepScroll() {
        return keepScroll;
    }

    public void setKeepScroll(boolean keepScroll) {
        this.keepScroll = keepScroll;
    }

    /**
     * 消息刷新
     */
    public void refresh() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10396, new Class[0], Void.TYPE).isSupported) {
            // notifyDataSetChanged makes the ListView query getCount, getItemViewType and getView
            // again.
            notifyDataSetChanged();
        }
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    public void setRowFactory(ChatRowFactory factory) {
        this.rowFactory = factory;
    }

    /**
     * Per-message state the timer reads and writes. remaining is decremented each tick, stopped
     * marks that onRecycle has run, and finished is set once the row has been hidden.
     */
    public static class Countdown {
        public boolean stopped;
        public boolean finished;
        public int remaining;
        public IMMessage message;
    }
}
