/*
 * Renders an invitation card for a team order as a chat row. bindContent sorts teamStatus into
 * accept, refuse, cancel, close and finish groups to choose a status icon, then fills the theme,
 * date, city and gift lines from the attachment. Action buttons appear only while the status is
 * STATUS_INVITED. A sent row offers a cancel button; a received row offers refuse, change-time
 * when a date is set, and accept or negotiate. Each click method forwards the team id to a
 * ChatRowCallback, and only when actionListener is one.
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
import com.garlavo.liudao.model.EventP2PStatus;
import com.garlavo.liudao.nim.TeamP2PPubAttachment;
import com.renvafen.utils.StringUtils;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

public class ChatRowTeamP2PPub extends NimChatRow {
    /**
     * Reassigned on every bindContent; the cast assumes the bound message carries a
     * TeamP2PPubAttachment.
     */
    protected TeamP2PPubAttachment attachment;
    private ImageView teamStatusIcon;
    private TextView statusActionText;
    private TextView teamThemeText;
    private TextView teamDateText;
    private TextView selectDateText;
    private TextView teamCityText;
    private Button middleButton;
    private Button rightButton;
    private TextView giftAmountText;
    private TextView giftPriceText;
    private Button leftButton;

    public ChatRowTeamP2PPub(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowTeamP2PPub(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatRowTeamP2PPub(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ?
                        R.layout.chat_row_received_team_p2p_pub : R.layout.chat_row_sent_team_p2p_pub,
                this);
    }

    @Override
    public void findViews() {
        teamStatusIcon = (ImageView) findViewById(R.id.iv_team_status);
        statusActionText = (TextView) findViewById(R.id.tv_status_action);
        teamThemeText = (TextView) findViewById(R.id.tv_team_theme);
        teamDateText = (TextView) findViewById(R.id.tv_team_date);
        selectDateText = (TextView) findViewById(R.id.tv_select_date);
        teamCityText = (TextView) findViewById(R.id.tv_team_city);
        giftAmountText = (TextView) findViewById(R.id.tv_gift_amount);
        giftPriceText = (TextView) findViewById(R.id.tv_gift_price);
        leftButton = (Button) findViewById(R.id.btn_menu_left);
        middleButton = (Button) findViewById(R.id.btn_menu_middle);
        rightButton = (Button) findViewById(R.id.btn_menu_right);
    }

    @Override
    public void bindContent() {
        attachment = (TeamP2PPubAttachment) message.getAttachment();
        String teamId = attachment.getTeamId();

        //是否为发出的消息
        boolean sent = message.getDirect() == MsgDirectionEnum.Out;

        int teamStatus = attachment.getTeamStatus();
        String teamDate = attachment.getTeamDate();

        // A status in none of the five groups hides the icon; STATUS_INVITED, which controls the
        // buttons, belongs to none of them.
        boolean accept = teamStatus == EventP2PStatus.STATUS_ACCEPTED
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL_INVITER_NO
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL_INVITEE_NO
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_ACCEPTED_CHANGE_TIME;
        boolean refuse = teamStatus == EventP2PStatus.STATUS_DENIED;
        boolean cancel = teamStatus == EventP2PStatus.STATUS_INVITER_CANCEL
                || teamStatus == EventP2PStatus.STATUS_INVITER_TIMEOUT
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL_INVITER_OK
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL_INVITEE_OK
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_DENIED_CHANGE_TIME
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CHANGE_TIME_TIMEOUT;
        boolean close = teamStatus == EventP2PStatus.STATUS_FINISH_GIFT_NOT_GIVEN
                || teamStatus == EventP2PStatus.STATUS_FINISH_HANDLE_WAITING;
        boolean finish = teamStatus == EventP2PStatus.STATUS_FINISH_GIFT_GIVEN;

        //订单状态图标
        teamStatusIcon.setVisibility(accept || refuse || cancel || close || finish ? View.VISIBLE : View.GONE);
        // The chain tests accept, refuse, cancel and close in that order and falls back to the
        // finished drawable, which is only ever visible for STATUS_FINISH_GIFT_GIVEN because
        // unmatched statuses hide the icon.
        teamStatusIcon.setImageResource(accept ? R.drawable.nim_team_p2p_accepted :
                refuse ? R.drawable.nim_team_p2p_refused :
                        cancel ? R.drawable.nim_team_p2p_canceled :
                                close ? R.drawable.nim_team_p2p_closed :
                                        R.drawable.nim_team_p2p_finished);

        //订单状态标题
        statusActionText.setText(attachment.getStatusAction());

        //订单主题
        teamThemeText.setText(String.format("主题 : %1s", attachment.getTeamTheme()));

        //订单时间
        teamDateText.setText(String.format("时间 : %1s", StringUtils.isEmpty(teamDate) ? "时间再议" : teamDate));

        //选择时间
        selectDateText.setVisibility(sent && teamStatus == EventP2PStatus.STATUS_INVITED
                && StringUtils.isEmpty(teamDate) ? View.VISIBLE : View.GONE);

        //订单城市
        teamCityText.setText(String.format("地点 : %1s", attachment.getTeamCity()));

        //礼物数量
        giftAmountText.setText(String.format("×%1s", attachment.getGiftAmount()));

        //礼物价格
        giftPriceText.setVisibility(sent ? View.GONE : View.VISIBLE);
        // The price text is set on every row but is visible only on received ones.
        giftPriceText.setText(String.format("(¥%1s/朵)", attachment.getGiftPrice()));


        // Buttons show only while teamStatus is STATUS_INVITED; sent rows touch only the left
        // button, while received rows also set the middle and right buttons.
        if (sent) {
            //取消按钮
            leftButton.setVisibility(teamStatus == EventP2PStatus.STATUS_INVITED ? View.VISIBLE : View.GONE);
            leftButton.setText("取消邀请");
        } else {
            //拒绝按钮
            leftButton.setVisibility(teamStatus == EventP2PStatus.STATUS_INVITED ? View.VISIBLE : View.GONE);
            leftButton.setText("拒绝");
            //改时间按钮
            middleButton.setVisibility(teamStatus == EventP2PStatus.STATUS_INVITED
                    && StringUtils.isNotEmpty(teamDate) ? View.VISIBLE : View.GONE);
            // The middle label is blanked when no date is set, matching its hidden state.
            middleButton.setText(StringUtils.isEmpty(teamDate) ? "" : "改时间");
            //同意按钮
            rightButton.setVisibility(teamStatus == EventP2PStatus.STATUS_INVITED ? View.VISIBLE : View.GONE);
            // The label follows the same date test as onAcceptOrTalkClick: an empty or null date
            // reads as negotiating a time, a set date as accepting.
            rightButton.setText(StringUtils.isEmpty(teamDate) ? "协商时间" : "接受邀请");
        }

        //按钮动作
        if (sent) {
            // Sent rows attach a listener to the left button only; received rows attach one to
            // each of the three buttons, with the right one also given teamDate so it can pick
            // between negotiating and accepting.
            leftButton.setOnClickListener(new TeamP2PPubTextClickListener(this, teamId));
        } else {
            leftButton.setOnClickListener(new TeamP2PPubSecondClickListener(this, teamId));
            middleButton.setOnClickListener(new TeamP2PPubThirdClickListener(this, teamId));
            rightButton.setOnClickListener(new TeamP2PPubPairClickListener(this, teamDate, teamId));
        }
    }

    @Override
    public void onBubbleClick() {
    }

    /**
     * Change-date on a received row goes to the listener's onChangeDate.
     */
    final void onChangeDateClick(String teamId, View clickedView) {
        // Like every click method here, silently does nothing when actionListener is not a
        // ChatRowCallback.
        if (actionListener instanceof ChatRowCallback) {
            ((ChatRowCallback) actionListener).onChangeDate(teamId);
        }
    }

    /**
     * 时间未定与已定时分别回调
     */
    final void onAcceptOrTalkClick(String teamDate, String teamId, View clickedView) {
        if (actionListener instanceof ChatRowCallback) {
            // Null and empty dates both go to onTalkDate, the same test that labels the right
            // button, so the callback matches the label the user tapped.
            if (StringUtils.isEmpty(teamDate)) {
                ((ChatRowCallback) actionListener).onTalkDate(teamId);
            } else {
                ((ChatRowCallback) actionListener).onAcceptClick(teamId);
            }
        }
    }

    /**
     * Refusing a received invitation passes only the team id to onRefuseClick.
     */
    final void onRefuseClick(String teamId, View clickedView) {
        if (actionListener instanceof ChatRowCallback) {
            ((ChatRowCallback) actionListener).onRefuseClick(teamId);
        }
    }

    /**
     * Cancel-invite on a sent row goes to the listener's onCancelInvite.
     */
    final void onCancelClick(String teamId, View clickedView) {
        if (actionListener instanceof ChatRowCallback) {
            ((ChatRowCallback) actionListener).onCancelInvite(teamId);
        }
    }
}
