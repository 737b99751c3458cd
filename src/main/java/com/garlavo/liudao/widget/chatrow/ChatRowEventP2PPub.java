/*
 * Chat row for an invitation-publish message, built from an EventP2PPubAttachment in the usual
 * order of inflate, find views, then set up. onSetUpView sorts the event status into accepted,
 * refused, canceled, closed or finished groups to pick a status badge. It formats the theme, date,
 * city and gift lines, and shows menu buttons only while the status is 101. What the buttons are
 * depends on direction: outgoing rows get one cancel button, while incoming rows get refuse,
 * change-date and accept-or-negotiate buttons. The click handlers only forward the event id, plus
 * the date for the accept button, to itemClickListener when one is set.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.EventP2PPubAttachment;
import com.renvafen.utils.StringUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.NimMessageAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

/**
 * 邀约日程发布消息
 */
public class ChatRowEventP2PPub extends NimChatRow {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set in onSetUpView and null until then.
     */
    protected EventP2PPubAttachment attachment;

    private ImageView statusIcon;
    private TextView statusActionText;
    private TextView themeText;
    private TextView dateText;
    private TextView selectDateText;
    private TextView cityText;
    private TextView giftAmountText;
    private TextView giftPriceText;
    private Button leftButton;
    private Button middleButton;
    private Button rightButton;

    public ChatRowEventP2PPub(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowEventP2PPub(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatRowEventP2PPub(Context context, IMMessage message, NimMessageAdapter adapter) {
        super(context, message, adapter);
        // The 40px top padding is added only for message-backed rows.
        setPadding(0, 40, 0, 0);
    }

    @Override
    public void onInflateView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8280, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Direction picks the layout; onFindViewById then binds eleven ids from whichever layout
        // was inflated.
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_event_p2p_pub : R.layout.chat_row_sent_event_p2p_pub, this);
    }

    @Override
    public void onFindViewById() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8281, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        statusIcon = (ImageView) findViewById(R.id.iv_event_status);
        statusActionText = (TextView) findViewById(R.id.tv_status_action);
        themeText = (TextView) findViewById(R.id.tv_event_theme);
        dateText = (TextView) findViewById(R.id.tv_event_date);
        selectDateText = (TextView) findViewById(R.id.tv_select_date);
        cityText = (TextView) findViewById(R.id.tv_event_city);
        giftAmountText = (TextView) findViewById(R.id.tv_gift_amount);
        giftPriceText = (TextView) findViewById(R.id.tv_gift_price);
        leftButton = (Button) findViewById(R.id.btn_menu_left);
        middleButton = (Button) findViewById(R.id.btn_menu_middle);
        rightButton = (Button) findViewById(R.id.btn_menu_right);
    }

    @Override
    public void onSetUpView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8282, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        attachment = (EventP2PPubAttachment) message.getAttachment();
        String eventId = attachment.getEventId();
        boolean isOutgoingMessage = message.getDirect() == MsgDirectionEnum.Out;
        int eventStatus = attachment.getEventStatus();
        // An empty date drives several choices below: the "时间再议" text, the select-date hint,
        // hiding the change-date button and turning the right button into the negotiate action.
        String eventDate = attachment.getEventDate();

        // The five groups share no status, so at most one is true. Example: -113 counts as
        // canceled here, while ChatRowEventP2PResult counts it as accepted.
        boolean eventAccepted = eventStatus == 202
                || eventStatus == -211
                || eventStatus == -112
                || eventStatus == -114
                || eventStatus == -216
                || eventStatus == 122;
        boolean eventRefused = eventStatus == -203;
        boolean eventCanceled = eventStatus == -104
                || eventStatus == -105
                || eventStatus == -113
                || eventStatus == -215
                || eventStatus == -123
                || eventStatus == -124;
        boolean eventClosed = eventStatus == 132
                || eventStatus == 133;
        boolean eventFinished = eventStatus == 131;

        // A status outside every group hides the icon. The image is still set and falls through
        // the ternary chain to the finished drawable; for example, 101 gives a hidden icon.
        statusIcon.setVisibility(eventAccepted || eventRefused || eventCanceled || eventClosed || eventFinished
                ? View.VISIBLE : View.GONE);
        statusIcon.setImageResource(eventAccepted ? R.drawable.nim_event_p2p_accepted
                : (eventRefused ? R.drawable.nim_event_p2p_refused
                : (eventCanceled ? R.drawable.nim_event_p2p_canceled
                : (eventClosed ? R.drawable.nim_event_p2p_closed : R.drawable.nim_event_p2p_finished))));
        statusActionText.setText(attachment.getStatusAction());

        // %1s has a minimum width of one, so an empty value prints as a single space and a null
        // prints "null".
        themeText.setText(String.format("主题 : %1s", attachment.getEventTheme()));
        dateText.setText(String.format("时间 : %1s", StringUtil.isEmpty(eventDate) ? "时间再议" : eventDate));

        // The select-date hint appears only on the sender's own row, only while the status is 101
        // and only when no date is set.
        selectDateText.setVisibility(isOutgoingMessage && eventStatus == 101 && StringUtil.isEmpty(eventDate) ? View.VISIBLE : View.GONE);

        cityText.setText(String.format("地点 : %1s", attachment.getEventCity()));

        giftAmountText.setText(String.format("×%1s", attachment.getGiftAmount()));

        // The unit price is shown only on incoming rows.
        giftPriceText.setVisibility(isOutgoingMessage ? View.GONE : View.VISIBLE);
        giftPriceText.setText(String.format("(¥%1s/朵)", attachment.getGiftPrice()));

        // For any status other than 101 the buttons set here are GONE. On outgoing rows
        // middleButton and rightButton are not changed at all.
        if (isOutgoingMessage) {
            leftButton.setVisibility(eventStatus == 101 ? View.VISIBLE : View.GONE);
            leftButton.setText("取消邀请");
        } else {
            leftButton.setVisibility(eventStatus == 101 ? View.VISIBLE : View.GONE);
            leftButton.setText("拒绝");

            // Change-date needs a set date. With status 101 and a date, all three buttons show;
            // with an empty date, only refuse and negotiate show.
            middleButton.setVisibility(eventStatus == 101 && StringUtil.isNotEmpty(eventDate) ? View.VISIBLE : View.GONE);
            middleButton.setText(StringUtil.isEmpty(eventDate) ? "" : "改时间");

            rightButton.setVisibility(eventStatus == 101 ? View.VISIBLE : View.GONE);
            rightButton.setText(StringUtil.isEmpty(eventDate) ? "协商时间" : "接受邀请");
        }

        // The lambdas capture eventId and eventDate from this setup pass.
        if (isOutgoingMessage) {
            // 我方发来的消息
            leftButton.setOnClickListener(v -> handleCancelClick(eventId, v));
        } else {
            // 对方发来的消息
            leftButton.setOnClickListener(v -> handleRefuseClick(eventId, v));
            middleButton.setOnClickListener(v -> handleChangeDateClick(eventId, v));
            // Passing eventDate lets the handler choose between negotiating and accepting by the
            // same empty-date rule that set the button text above.
            rightButton.setOnClickListener(v -> handleAcceptOrTalkClick(eventDate, eventId, v));
        }
    }

    @Override
    public void onBubbleClick() {

    }

    /**
     * Reached only from the middle button of an incoming row.
     */
    final void handleChangeDateClick(String eventId, View view) {
        if (PatchProxy.proxy(new Object[]{eventId, view}, this, changeQuickRedirect, false, 8284, new Class[]{String.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onChangeEventP2PDate(eventId);
        }
    }

    /**
     * An empty date routes to onTalkEventP2PDate, matching the "协商时间" label. Otherwise the call
     * goes to onAcceptEventP2P, matching "接受邀请".
     */
    final void handleAcceptOrTalkClick(String eventDate, String eventId, View view) {
        if (PatchProxy.proxy(new Object[]{eventDate, eventId, view}, this, changeQuickRedirect, false, 8283, new Class[]{String.class, String.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (itemClickListener != null) {
            if (StringUtil.isEmpty(eventDate)) {
                itemClickListener.onTalkEventP2PDate(eventId);
            } else {
                itemClickListener.onAcceptEventP2P(eventId);
            }
        }
    }

    /**
     * Bound only to the left button of an incoming row.
     */
    final void handleRefuseClick(String eventId, View view) {
        if (PatchProxy.proxy(new Object[]{eventId, view}, this, changeQuickRedirect, false, 8285, new Class[]{String.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onRefuseEventP2P(eventId);
        }
    }

    /**
     * Bound only to the left button of an outgoing row, labelled "取消邀请".
     */
    final void handleCancelClick(String eventId, View view) {
        if (PatchProxy.proxy(new Object[]{eventId, view}, this, changeQuickRedirect, false, 8286, new Class[]{String.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onCancelEventP2P(eventId);
        }
    }
}
