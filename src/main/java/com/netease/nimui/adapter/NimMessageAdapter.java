/*
 * Feeds a ListView with chat messages, turning each IMMessage into a NimChatRow subclass chosen by
 * message type and direction, with an optional custom provider able to override both the view type
 * and the row. getItemViewType picks the type, and getView builds a row through createChatRow only
 * when no recycled view is given, then tags it with the message uuid and binds it. A one-second
 * RxJava timer started in the constructor walks mCountDownItems and finds rows by that same uuid
 * tag to drive their countdown callbacks, so the tag set in getView is what links the two paths.
 * cancelCountDown stops the timer.
 */
package com.netease.nimui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.widget.NimChatMessageList;
import com.netease.nimui.widget.chatrow.NimChatRow;
import com.netease.nimui.widget.chatrow.NimChatRowImage;
import com.netease.nimui.widget.chatrow.NimChatRowLocation;
import com.netease.nimui.widget.chatrow.NimChatRowText;
import com.netease.nimui.widget.chatrow.NimChatRowTip;
import com.netease.nimui.widget.chatrow.NimChatRowUnknown;
import com.netease.nimui.widget.chatrow.NimChatRowVideo;
import com.netease.nimui.widget.chatrow.NimChatRowVoice;
import com.netease.nimui.widget.chatrow.NimCustomChatRowProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 消息列表适配器
 */
public class NimMessageAdapter extends BaseAdapter {

    private Context context;

    private ListView mListView;
    private List<IMMessage> messages;

    private static final int MESSAGE_TYPE_SENT_TXT = 0;
    private static final int MESSAGE_TYPE_RECV_TXT = MESSAGE_TYPE_SENT_TXT + 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = MESSAGE_TYPE_RECV_TXT + 1;
    private static final int MESSAGE_TYPE_RECV_IMAGE = MESSAGE_TYPE_SENT_IMAGE + 1;
    private static final int MESSAGE_TYPE_SENT_VIDEO = MESSAGE_TYPE_RECV_IMAGE + 1;
    private static final int MESSAGE_TYPE_RECV_VIDEO = MESSAGE_TYPE_SENT_VIDEO + 1;
    private static final int MESSAGE_TYPE_SENT_LOCATION = MESSAGE_TYPE_RECV_VIDEO + 1;
    private static final int MESSAGE_TYPE_RECV_LOCATION = MESSAGE_TYPE_SENT_LOCATION + 1;
    private static final int MESSAGE_TYPE_SENT_VOICE = MESSAGE_TYPE_RECV_LOCATION + 1;
    private static final int MESSAGE_TYPE_RECV_VOICE = MESSAGE_TYPE_SENT_VOICE + 1;
    private static final int MESSAGE_TYPE_TIP = MESSAGE_TYPE_RECV_VOICE + 1;

    /**
     * Countdown entries keyed by message uuid, the same string getView stores as the row tag. The
     * timer edits this ArrayMap on the main thread, and ArrayMap is not synchronized, so entries
     * should be added on the main thread too.
     */
    public Map<String, CountDownItem> mCountDownItems = new ArrayMap<>();
    /**
     * Handle to the per-second timer; it is null once cancelCountDown has run, which makes later
     * calls no-ops.
     */
    private Disposable countDownDisposable;

    private boolean showAvatar;
    private boolean showUserName;

    /**
     * 用户自定义布局实现扩展
     */
    private NimCustomChatRowProvider customRowProvider;
    private NimChatMessageList.MessageListItemClickListener itemClickListener;

    public NimMessageAdapter(Context context, List<IMMessage> messages, final ListView listView) {
        this.context = context;
        mListView = listView;
        this.messages = messages;
        // Emits right away and then every second, and the consumer runs on the main thread, so it
        // may touch views. As an anonymous inner class it holds this adapter and the list view
        // until cancelCountDown disposes it.
        countDownDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)//从0开始计数，每个发送间隔1000毫秒
                .subscribeOn(Schedulers.computation())//计算操作放在子线程中
                .observeOn(AndroidSchedulers.mainThread())//设置主线程中去处理接收到的数字的处理
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Iterator<Map.Entry<String, CountDownItem>> iterator = mCountDownItems.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, CountDownItem> entry = iterator.next();
                            String key = entry.getKey();
                            CountDownItem item = entry.getValue();
                            // Decremented on every tick whether or not the row is on screen, so an
                            // entry keeps counting down, even below zero, while its row is
                            // scrolled away.
                            int time = --item.leftTime;
                            // Only a row currently bound to this uuid carries the tag; if none is
                            // found, the entry gets no callbacks and stays in the map this tick.
                            View view = listView.findViewWithTag(key);
                            if (view instanceof NimChatRow) {
                                // onCountDownStart fires once, on the first tick that finds the
                                // row, before that tick's update or end callback.
                                if (!item.isStart) {
                                    item.isStart = true;
                                    ((NimChatRow) view).onCountDownStart();
                                }

                                // Example: with leftTime 3, the first two ticks send updates with
                                // 2 and 1, and the third tick reaches 0, ends the countdown and
                                // removes the entry through the iterator, which keeps removal
                                // legal during the loop. An entry that reached zero off screen
                                // ends on the first tick its row is found.
                                if (time <= 0) {
                                    item.isEnd = true;
                                    iterator.remove();
                                    ((NimChatRow) view).onCountDownEnd();
                                } else {
                                    ((NimChatRow) view).onCountDownUpdate(time);
                                }
                            }
                        }
                    }
                });
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public boolean isShowUserName() {
        return showUserName;
    }

    public void setShowUserName(boolean showUserName) {
        this.showUserName = showUserName;
    }

    /**
     * Stops the timer; after this no entry in mCountDownItems is ticked or removed, and nothing
     * here restarts it.
     */
    public void cancelCountDown() {
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    /**
     * 根据消息构造view
     */
    private NimChatRow createChatRow(Context context, IMMessage message, int position) {
        NimChatRow row;
        // Switches on the view type from getItemViewType, not on a list position. Both directions
        // of a kind share one row class, and any other value, including -1 and custom types,
        // yields NimChatRowUnknown.
        switch (position) {
            case MESSAGE_TYPE_RECV_TXT:
            case MESSAGE_TYPE_SENT_TXT:
                row = new NimChatRowText(context, message, this);
                break;
            case MESSAGE_TYPE_RECV_IMAGE:
            case MESSAGE_TYPE_SENT_IMAGE:
                row = new NimChatRowImage(context, message, this);
                break;
            case MESSAGE_TYPE_RECV_VIDEO:
            case MESSAGE_TYPE_SENT_VIDEO:
                row = new NimChatRowVideo(context, message, this);
                break;
            case MESSAGE_TYPE_RECV_VOICE:
            case MESSAGE_TYPE_SENT_VOICE:
                row = new NimChatRowVoice(context, message, this);
                break;
            case MESSAGE_TYPE_RECV_LOCATION:
            case MESSAGE_TYPE_SENT_LOCATION:
                row = new NimChatRowLocation(context, message, this);
                break;
            case MESSAGE_TYPE_TIP:
                row = new NimChatRowTip(context, message, this);
                break;
            default:
                row = new NimChatRowUnknown(context, message, this);
                break;
        }
        // The provider is consulted after the built-in choice and receives the view type as its
        // position argument; a non-null row replaces the built-in one.
        if (customRowProvider != null) {
            NimChatRow customRow = customRowProvider.getCustomChatRow(context, message, position, this);
            if (customRow != null) {
                row = customRow;
            }
        }
        return row;
    }

    public void setItemClickListener(NimChatMessageList.MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setEaseCustomChatRowProvider(NimCustomChatRowProvider rowProvider) {
        customRowProvider = rowProvider;
    }

    public ListView getListView() {
        return mListView;
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 最后一条
     */
    public void refreshSelectLast() {
        refresh();
        // Needs a non-null messages list; the selection index is the last message's position.
        mListView.setSelection(messages.size() - 1);
    }

    /**
     * 刷新到某个位置
     */
    public void refreshSeekTo(int position) {
        refresh();
        mListView.setSelection(position);
    }

    public IMMessage getMessageItem(int position) {
        // Returns null when the list is null or position is at or past its end, which getCount and
        // getItemViewType rely on.
        return messages != null && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMessageItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Twelve built-in slots, plus the provider's count only when it is positive; a zero or
        // negative custom count adds nothing.
        int count = 12;
        if (customRowProvider != null) {
            int customCount = customRowProvider.getCustomChatRowTypeCount();
            if (customCount > 0) {
                count += customCount;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 when the position has no message or its type is not handled below.
        int type = -1;
        IMMessage message = getMessageItem(position);
        if (message != null) {
            switch (message.getMsgType()) {
                case text:
                    // Direction picks the pair member: an incoming text maps to 1, and any other
                    // direction maps to 0.
                    type = message.getDirect() == MsgDirectionEnum.In ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
                    break;
                case image:
                    type = message.getDirect() == MsgDirectionEnum.In ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
                    break;
                case video:
                    type = message.getDirect() == MsgDirectionEnum.In ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
                    break;
                case location:
                    type = message.getDirect() == MsgDirectionEnum.In ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
                    break;
                case audio:
                    type = message.getDirect() == MsgDirectionEnum.In ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
                    break;
                case tip:
                    type = MESSAGE_TYPE_TIP;
                    break;
                default:
                    break;
            }

            // A positive custom type replaces the built-in one, so a provider cannot claim type 0.
            if (customRowProvider != null) {
                int customType = customRowProvider.getCustomChatRowType(message);
                if (customType > 0) {
                    type = customType;
                }
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IMMessage message = getMessageItem(position);
        // A recycled convertView of the same view type is rebound as is; only a fresh one goes
        // through createChatRow. Rebinding retags it, so the timer stops finding it under the
        // previous message's uuid.
        if (convertView == null) {
            convertView = createChatRow(context, message, getItemViewType(position));
        }

        convertView.setTag(message.getUuid());// 以消息uuid作为tag，倒计时据此查找视图
        ((NimChatRow) convertView).setUpView(message, position, itemClickListener);

        return convertView;
    }

    /**
     * One countdown: leftTime is the seconds remaining, lowered by one per tick, and isStart marks
     * that onCountDownStart has been sent.
     */
    public static class CountDownItem {
        public int leftTime;
        public boolean isStart;
        public boolean isEnd;
        public IMMessage message;
    }
}
