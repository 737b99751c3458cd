/*
 * Renders a plain text chat row, choosing the received or sent layout by message direction and
 * filling it with emoji-spanned text. A private unread message shows only a hint until its bubble
 * is tapped. The tap reveals the text and stores a countdown in the adapter's shared countdowns
 * map, keyed by message UUID. bindContent reads that map to show or hide the countdown badge, and
 * initViews updates the send-status icons and sends a read receipt. findViews assigns the view
 * fields, so it must run before bindContent, onPositionBound and onBubbleClick. onRecycle deletes
 * the message from local history and notifies the session, and onHide only drops it from the
 * adapter's list.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvafen.tablayout.widget.MsgView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.ResourceIds.IdIds;
import com.netease.nimui.ResourceIds.LayoutIds;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.messageutil.EmojiSpanHelper;
import com.netease.nimui.messageutil.MessageHelper;

import org.json.JSONObject;

public class NimChatRowText extends NimChatRow {

    private TextView contentView;
    private MsgView countDownView;

    public NimChatRowText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRowText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NimChatRowText(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        int id = message.getDirect() == MsgDirectionEnum.In ? LayoutIds.nim_row_received_text : LayoutIds.nim_row_sent_text;

        inflater.inflate(id, this);
    }

    @Override
    public void onPositionBound(int position) {
        // Makes the badge visible and shows the given number in it. The badge is round below 10: 7
        // gives a circle, 12 does not.
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setCircle(position < 10);
        countDownView.setText(String.valueOf(position));
    }

    @Override
    public void findViews() {
        contentView = (TextView) findViewById(IdIds.tv_chat_content);
        countDownView = (MsgView) findViewById(IdIds.tv_count_down);
    }

    @Override
    public void bindContent() {
        Spannable spannable;

        // 私聊，未解锁
        if (isPrivateUnread()) {
            // Private unread text is withheld: only a hint shows, and text left over from an
            // earlier bind of this view is cleared.
            contentView.setHint("点击查看悄悄话");

            contentView.setText("");
        } else {
            // EmojiSpanHelper turns emoji codes in the content into spans. The hint is emptied
            // because this view may have shown the private hint on a previous bind.
            spannable = EmojiSpanHelper.buildEmojiText(context, message.getContent());

            contentView.setHint("");
            contentView.setText(spannable, TextView.BufferType.SPANNABLE);
        }

        // 倒计时
        if (countDownView != null) {
            // Countdowns are kept in the adapter rather than in the row, so they survive
            // rebinding. onBubbleClick is where entries are added.
            ChatAdapter.Countdown countdown = messageAdapter.countdowns.get(message.getUuid());

            // With no entry, or with a finished one, the badge is hidden. With no entry the number
            // falls back to 0.
            countDownView.setVisibility(countdown == null || countdown.finished ? View.GONE : View.VISIBLE);

            int remaining = countdown == null ? 0 : countdown.remaining;

            countDownView.setCircle(remaining < 10);
            countDownView.setText(String.valueOf(remaining));
        }

        // Runs last so status icons and the read receipt follow the content update.
        initViews();
    }

    @Override
    public void onBubbleClick() {
        // 私聊,标记为已读,开始倒计时
        if (isPrivateUnread()) {
            // The tap reveals the same emoji-spanned text that bindContent shows for non-private
            // messages.
            Spannable spannable = EmojiSpanHelper.buildEmojiText(context, message.getContent());

            contentView.setHint("");
            contentView.setText(spannable, TextView.BufferType.SPANNABLE);

            privateTagImage.setVisibility(View.GONE);

            int timer;
            // The timer is measured on the displayed text after span building, not on the raw
            // content string.
            int length = contentView.getText().length();

            // The base is 10, plus one per 5 characters beyond 20, using integer division. A
            // length of 37 gives 10 + 17/5 = 13; 24 gives 10; 20 or fewer also gives 10.
            timer = 10;
            if (length > 20) {
                length -= 20;
                timer += length / 5;
            }

            ChatAdapter.Countdown countdown = new ChatAdapter.Countdown();

            countdown.message = this.message;
            countdown.remaining = timer;

            // A later put for the same UUID replaces the earlier countdown.
            messageAdapter.countdowns.put(this.message.getUuid(), countdown);

            message.setStatus(MsgStatusEnum.read);
        }
    }

    @Override
    public void onRecycle() {
        // The message is first deleted from the SDK's local chat history. A custom notification is
        // then sent to the same session, with a JSON body holding type 2 and data.message_id set
        // to this message's UUID.
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);

        try {
            JSONObject obj = new JSONObject();

            obj.put("type", 2);

            JSONObject data = new JSONObject();

            data.put("message_id", message.getUuid());

            obj.put("data", data);

            MessageHelper.sendCustomNotification2(message.getSessionId(), obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHide() {
        // Removes the message from the adapter's list and redraws, so the row leaves the screen.
        // The stored history is not touched here.
        messageAdapter.getMessages().remove(this.message);
        messageAdapter.refresh();
    }

    public void initViews() {
        // 状态
        if (message.getDirect() == MsgDirectionEnum.Out) {
            switch (message.getStatus()) {
                case fail:
                    loadingView.setVisibility(View.GONE);
                    failureImage.setVisibility(View.VISIBLE);
                    break;
                case sending:
                    loadingView.setVisibility(View.VISIBLE);
                    failureImage.setVisibility(View.GONE);
                    break;
                default:
                    loadingView.setVisibility(View.GONE);
                    failureImage.setVisibility(View.GONE);
                    break;
            }
        }

        // The read receipt is requested on every bind, whatever the direction.
        sendReadReceipt();
    }
}
