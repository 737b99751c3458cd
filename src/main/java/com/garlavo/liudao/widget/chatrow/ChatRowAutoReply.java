/*
 * Renders a chat bubble for an auto-reply attachment, choosing a received or sent layout by
 * message direction. bindBaseInfo reads the attachment and its private flag before the base
 * binding. bindContent then either hides private text behind a tap hint or shows it with emoji
 * spans, adding a gender-based tag and a countdown badge. Tapping an incoming private bubble
 * reveals the text and stores a countdown in the adapter's countdowns map, keyed by message UUID,
 * which every later bind reads back. onRecycle deletes the message from history and sends a custom
 * notification to the session, while onHide only drops it from the adapter's list.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.AutoReplyAttachment;
import com.renvafen.tablayout.widget.MsgView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.messageutil.EmojiSpanHelper;
import com.netease.nimui.messageutil.MessageHelper;
import com.netease.nimui.messageutil.UserInfoCache;
import com.netease.nimui.widget.chatrow.NimChatRow;

import org.json.JSONObject;

public class ChatRowAutoReply extends NimChatRow {

    protected AutoReplyAttachment attachment;
    protected TextView contentView, hintView, replyTagView;
    private MsgView countDownView;

    public ChatRowAutoReply(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    public ChatRowAutoReply(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowAutoReply(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ?
                R.layout.chat_row_received_auto_reply : R.layout.chat_row_sent_auto_reply,
                this);
    }

    @Override
    public void findViews() {
        contentView = (TextView) findViewById(R.id.tv_chat_content);
        hintView = (TextView) findViewById(R.id.tv_chat_hint);
        replyTagView = (TextView) findViewById(R.id.tv_reply_tag);
        countDownView = (MsgView) findViewById(R.id.tv_count_down);
    }

    @Override
    public void onPositionBound(int position) {
        // setCircle is true only below 10, so position 9 is drawn as a circle and 12 is not.
        countDownView.setVisibility(VISIBLE);

        countDownView.setCircle(position < 10);
        countDownView.setText(String.valueOf(position));
    }

    @Override
    public void bindBaseInfo() {
        attachment = (AutoReplyAttachment) message.getAttachment();
        // The flag is set before the superclass call, so anything that call or the later
        // bindContent reads from isPrivate already matches this attachment, where 1 means private.
        isPrivate = attachment.getPrivate() == 1;
        super.bindBaseInfo();
    }

    @Override
    public void bindContent() {
        if (isPrivateUnread()) {
            // An unread private message withholds its content and shows only a tap hint; the else
            // branch clears the hint so a recycled row does not keep it.
            contentView.setHint("点击查看预设留言");
            contentView.setText("");
        } else {
            Spannable spannable = EmojiSpanHelper.buildEmojiText(context, attachment.getContent());
            contentView.setHint("");
            contentView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        // Incoming rows name the sender by gender, 她 for female and 他 otherwise; outgoing rows use
        // a fixed own-message tag.
        NimUserInfo userInfo = UserInfoCache.getUserInfo(message.getFromAccount());
        replyTagView.setText(message.getDirect() == MsgDirectionEnum.In ?
                String.format("来自%1s的预设留言", userInfo.getGenderEnum() == GenderEnum.FEMALE ? "她" : "他") :
                "我的预设留言");

        // findViewById returns null when the inflated layout lacks that id, so these views are
        // checked before use.
        if (hintView != null) {
            hintView.setText(attachment.getHint());
        }

        if (countDownView != null) {
            // The countdown is looked up by UUID because it was created in onBubbleClick and must
            // survive the row being rebound or recycled.
            ChatAdapter.Countdown countdown = messageAdapter.countdowns.get(message.getUuid());

            countDownView.setVisibility(countdown != null && !countdown.finished ? VISIBLE : GONE);

            // With no countdown the badge is hidden but still reset to 0, so a recycled row does
            // not keep a stale number.
            int remaining = countdown == null ? 0 : countdown.remaining;

            countDownView.setCircle(remaining < 10);
            countDownView.setText(String.valueOf(remaining));
        }
    }

    @Override
    public void onBubbleClick() {
        // Only incoming private bubbles react, and the text is revealed in place without waiting
        // for a rebind.
        if (message.getDirect() == MsgDirectionEnum.In && isPrivate) {
            //  解锁私信
            Spannable spannable =
                    EmojiSpanHelper.buildEmojiText(context,
                            attachment.getContent());
            contentView.setHint("");
            contentView.setText(spannable, TextView.BufferType.SPANNABLE);
            privateTagImage.setVisibility(GONE);

            int len = contentView.getText().length();

            // The countdown is 10 for up to 20 characters, plus one per further 5 characters using
            // integer division: length 23 gives 10 + 3/5 = 10, and length 45 gives 10 + 25/5 = 15.
            int remaining = 10;
            if (len > 20) {
                remaining = 10 + (len - 20) / 5;
            }

            ChatAdapter.Countdown countdown = new ChatAdapter.Countdown();
            countdown.message = message;
            countdown.remaining = remaining;
            // put replaces any earlier entry for this UUID, so tapping again restarts the
            // countdown at its full length.
            messageAdapter.countdowns.put(message.getUuid(), countdown);

            message.setStatus(MsgStatusEnum.read);
        }
    }

    @Override
    public void onRecycle() {
        //  删除对应的 message
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);

        // The notification is best-effort: a JSON or send failure is only printed, and the local
        // delete above has already happened.
        try {
            JSONObject object = new JSONObject();
            object.put("type", 2);
            JSONObject data = new JSONObject();
            data.put("message_id", message.getUuid());
            object.put("data", data);

            MessageHelper.sendCustomNotification2(message.getSessionId(),
                    object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHide() {
        // Removing the message from the adapter list and refreshing drops the row from view
        // without touching stored history.
        messageAdapter.getMessages().remove(message);
        messageAdapter.refresh();
    }
}
