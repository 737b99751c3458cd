package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvafen.utils.DimenUtil;
import com.renvafen.widget.LoadingView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.R;
import com.netease.nimui.messageutil.TimeFormatter;
import com.netease.nimui.userinfo.UserInfoBinder;
import com.netease.nimui.widget.MessageListManager;

import java.util.Map;

/**
 * The abstract chat row use to represent chat message.  chat row is the visual unit in the message list.
 */
public abstract class NimChatRow extends RelativeLayout {

    /**
     * The context
     */
    protected Context context;

    /**
     * The adapter of the list view
     */
    protected ChatAdapter messageAdapter;

    /**
     * The message in the row
     */
    protected IMMessage message;

    protected int position;

    protected boolean isRead;

    protected boolean isPrivate;

    protected LayoutInflater inflater;

    /**
     * The listener use to deal with user's click action on the item view.
     */
    protected MessageListManager.MessageItemListener actionListener;

    // 视图控件
    protected View bubbleLayout;
    protected TextView timeText;
    protected ImageView avatarImage;
    protected TextView nameText;
    protected ImageView failureImage;
    protected LoadingView loadingView;
    protected TextView ackText;
    protected ImageView privateTagImage;

    /**
     * Inflate the content of the row view.
     *
     * <p>The inflate view will be added to the root view in initializing.</p>
     */
    public abstract void inflateContent();

    /**
     * Find the views inflate from {@link #inflateContent()}
     */
    public abstract void findViews();

    /**
     * Deal with the bubble view click event.
     */
    public abstract void onBubbleClick();

    /**
     * Called whenever the row binds a new {@link IMMessage IMMessage}.
     * Override this if you have specific adaptation for the item which it is currently being bound.
     */
    public abstract void bindContent();

    public NimChatRow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor sets context, message, adapter and inflater and builds the views; the
     * two XML constructors leave them all null, so bind() and the subclass hooks would fail on a
     * row made that way.
     */
    public NimChatRow(Context context, IMMessage message, ChatAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        messageAdapter = adapter;
        inflater = LayoutInflater.from(context);
        // Must run after inflater and message are set, because subclasses choose their layout from
        // message.getDirect() inside inflateContent().
        initViews();
    }

    /**
     * Initialize the root view.
     */
    private void initViews() {

        // Content is inflated before any lookup so the shared ids (bubble, time, avatar and so on)
        // come from the subclass layout; any id a layout lacks gives a null field, which the later
        // null checks allow for.
        inflateContent();

        bubbleLayout = findViewById(R.id.bubble_layout);
        timeText = (TextView) findViewById(R.id.tv_chat_time);
        avatarImage = (ImageView) findViewById(R.id.iv_user_avatar);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        failureImage = (ImageView) findViewById(R.id.iv_msg_failure);
        ackText = (TextView) findViewById(R.id.tv_msg_ack);
        privateTagImage = (ImageView) findViewById(R.id.iv_private_tag);

        // Subclass lookups run last so they can rely on the common fields already being set.
        findViews();
    }

    /**
     * Set listener for some of the views in root view.
     */
    private void setListeners() {
        // Listeners are attached again on each bind, replacing the earlier ones; each callback
        // reads the current message and actionListener fields when it fires.
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A short click tells the listener, then the row's own action runs.
                    if (actionListener != null) {
                        actionListener.onMessageClicked(message, v);
                    }
                    onBubbleClick();
                }
            });

            bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long click is consumed only for normal messages, so for tip,
                    // notification and custom messages it is passed on to the parent.
                    if (actionListener != null && isNormalMessage()) {
                        actionListener.onMessageLongClicked(message, v);
                    }
                    return isNormalMessage();
                }
            });
        }

        if (failureImage != null) {
            failureImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onMessageResend(message);
                    }
                }
            });
        }

        if (avatarImage != null) {
            avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onUuidClicked(message.getFromAccount());
                    }
                }
            });
            // This returns true only when a listener exists, so without one the long press is not
            // consumed.
            avatarImage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (actionListener != null) {
                        actionListener.onUrlClicked(message.getFromAccount());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Hook for the position of the row; does nothing by default.
     * @param position index of message list
     */
    public void onPositionBound(int position) {

    }

    /**
     * Whether the message type is for display in message list. This will exclude tip, notification and custom messages.
     *
     * @return the message is normal or not.
     */
    private boolean isNormalMessage() {
        MsgTypeEnum type = message.getMsgType();

        return type != MsgTypeEnum.tip && type != MsgTypeEnum.notification && type != MsgTypeEnum.custom;
    }

    /**
     * Hook with no default behaviour.
     */
    public void onRecycle() {

    }

    /**
     * Hook with no default behaviour.
     */
    public void onHide() {

    }

    /**
     * Bind the common data with the root view.
     *
     * @param message  the {@link IMMessage IMMessage} used to render.
     * @param position the position of the listView which row view is inside.
     */
    public final void bind(IMMessage message, int position, MessageListManager.MessageItemListener actionListener) {
        // The read and private flags are reset before being read again so that a recycled row does
        // not keep the last message's values.
        this.message = message;
        this.position = position;
        this.actionListener = actionListener;
        this.isPrivate = false;
        this.isRead = false;

        int msgCount = messageAdapter.getCount();
        // Only the last row gets 16dp bottom padding; every other row is set back to zero because
        // rows are reused.
        if (position == msgCount -1) {
            setPadding(0, 0, 0, DimenUtil.dp2px(context, 16));
        } else {
            setPadding(0, 0, 0, 0);
        }

        // is_private counts only when it is a Boolean; a missing key or any other type leaves the
        // row non-private.
        Map<String, Object> remoteExt = message.getRemoteExtension();
        if (remoteExt != null) {
            Object temp = remoteExt.get("is_private");
            if(temp instanceof Boolean) {
                isPrivate = (Boolean) temp;
            }
        }

        // This reads the local extension of the last message in the adapter, not of the bound one,
        // so isRead is the same for every row. An empty adapter gives index -1 here.
        Map<String, Object> localExt = messageAdapter.getMessage(msgCount - 1).getLocalExtension();
        if (localExt != null) {
            Object temp = localExt.get("nim_message_read");
            if (temp instanceof Boolean) {
                isRead = (Boolean) temp;
            }
        }

        // Order matters: the base info and content depend on isPrivate and position set above, and
        // listeners are attached last.
        bindBaseInfo();
        bindContent();
        setListeners();
    }

    public void setProgress(int percent) {

    }

    /**
     * Bind the common data with the root view.
     *
     * <p>The base data may include avatar, name, ack and time
     */
    public void bindBaseInfo() {
        if (timeText != null) {
            // The time label is shown for the first row and for any row whose predecessor is
            // missing or more than one minute apart; otherwise it is hidden.
            if (position == 0) {
                timeText.setText(TimeFormatter.formatSessionTime(message.getTime(), false));
                timeText.setVisibility(View.VISIBLE);
            } else {
                IMMessage preMsg = messageAdapter.getMessage(position - 1);
                if (preMsg == null || !TimeFormatter.isWithinOneMinute(message.getTime(), preMsg.getTime())) {
                    timeText.setText(TimeFormatter.formatSessionTime(message.getTime(), false));
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }
        }

        String account = message.getFromAccount();
        if (nameText != null) {
            nameText.setText(message.getFromNick());
        }
        // The binder is given both views even when they are null; the nick set just above can be
        // replaced once it loads the user info.
        UserInfoBinder binder = new UserInfoBinder(context, account, avatarImage, nameText);
        binder.setAvatarStyle(2).setDefaultAvatar(R.drawable.nim_avatar_default).bind();

        if (ackText != null) {
            ackText.setVisibility(View.GONE);
        }

        if (privateTagImage != null) {
            // The private tag shows for a private outgoing message that has been sent
            // successfully, or for a private incoming message that has not been read.
            privateTagImage.setVisibility(isSendStatusShown() ? View.VISIBLE : View.GONE);
        }

        if (avatarImage != null) {
            // Avatar visibility follows isKeepScroll() and name visibility follows
            // isMultiSelect(), and both are set on every bind.
            avatarImage.setVisibility(messageAdapter.isKeepScroll() ? View.VISIBLE : View.GONE);
        }

        if (nameText != null) {
            nameText.setVisibility(messageAdapter.isMultiSelect() ? View.VISIBLE : View.GONE);
        }
    }

    public void sendReadReceipt() {
        if(shouldSendReceipt()) {
            NIMClient.getService(MsgService.class).sendMessageReceipt(message.getSessionId(), message);
        }
    }

    private boolean shouldSendReceipt() {
        // A receipt goes only for the last row, when it is an incoming P2P message that is not a
        // tip, not a notification and not private.
        return position == messageAdapter.getCount() - 1
                && message.getDirect() == MsgDirectionEnum.In
                && message.getSessionType() == SessionTypeEnum.P2P
                && message.getMsgType() != MsgTypeEnum.tip
                && message.getMsgType() != MsgTypeEnum.notification
                && !isPrivate;
    }

    public boolean isSendStatusShown() {
        // && binds tighter than ||, so this reads (Out && private && success) ||
        // isPrivateUnread().
        return message.getDirect() == MsgDirectionEnum.Out && isPrivate && message.getStatus() == MsgStatusEnum.success || isPrivateUnread();
    }

    public boolean isPrivateUnread() {
        return message.getDirect() == MsgDirectionEnum.In && isPrivate && message.getStatus() != MsgStatusEnum.read;
    }
}
