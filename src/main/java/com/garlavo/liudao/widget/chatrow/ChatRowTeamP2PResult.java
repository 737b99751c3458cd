/*
 * Shows a team P2P result message as a status icon, an action text and an optional description
 * inside a chat row. inflateContent picks the received or sent layout by message direction,
 * findViews caches four child views from it, and bindContent fills them from the
 * TeamP2PResultAttachment. So bindContent relies on findViews having run after inflation, because
 * it calls methods on every cached view. The description holds one text for the sender and one for
 * the receiver, and each side sees its own half.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.model.EventP2PStatus;
import com.garlavo.liudao.nim.TeamP2PResultAttachment;
import com.renvafen.utils.StringUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

/**
 * 群P2P结果消息
 */
public class ChatRowTeamP2PResult extends NimChatRow {
    /**
     * When set, PatchProxy may send each method below to a patch instead of running its body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    // 视图对象
    private ImageView statusIcon;
    private TextView statusActionText;
    private LinearLayout statusDescLayout;
    private TextView statusDescText;

    /**
     * Reassigned from the message on every bindContent, so it follows the message the row last
     * bound.
     */
    protected TeamP2PResultAttachment attachment;

    public ChatRowTeamP2PResult(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    public ChatRowTeamP2PResult(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowTeamP2PResult(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateContent() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8535, new Class[0], void.class).isSupported) {
            return;
        }
        // Only In uses the received layout; every other direction gets the sent layout.
        int resId = message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_team_p2p_result : R.layout.chat_row_sent_team_p2p_result;
        inflater.inflate(resId, this);
    }

    @Override
    public void findViews() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8536, new Class[0], void.class).isSupported) {
            return;
        }
        // Both layouts must contain these four ids, since bindContent uses every view found here
        // without a null check.
        statusIcon = (ImageView) findViewById(R.id.iv_status_action);
        statusActionText = (TextView) findViewById(R.id.tv_status_action);
        statusDescLayout = (LinearLayout) findViewById(R.id.ll_status_desc);
        statusDescText = (TextView) findViewById(R.id.tv_status_desc);
    }

    @Override
    public void bindContent() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8537, new Class[0], void.class).isSupported) {
            return;
        }
        // The cast relies on the factory building this row only for TeamP2PResultAttachment
        // messages, codes 23 and 24.
        attachment = (TeamP2PResultAttachment)message.getAttachment();

        int teamStatus = attachment.getTeamStatus();

        // 描述格式：发送方文本$$$接收方文本
        String desc = attachment.getStatusDesc(), received = desc, sent = desc;
        // A null description leaves both sent and received null.
        if (desc != null) {
            // split takes a regex, so each dollar sign is escaped; "A$$$B" gives sent "A" and
            // received "B", and a third part is ignored.
            String rawParts[] = desc.split("\\$\\$\\$");
            // Zero parts happen when only separators remain, such as "$$$" alone, and then both
            // sides keep the raw description.
            if (rawParts.length >= 2) {
                sent = rawParts[0];
                received = rawParts[1];
            } else if (rawParts.length == 1) {
                received = rawParts[0];
                sent = rawParts[0];
            }
        }

        // A status in neither list leaves both flags false and hides the icon.
        boolean bAccept = false, bRefuse = false;
        if (teamStatus == EventP2PStatus.STATUS_ACCEPTED
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL_INVITER_OK
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL_INVITEE_OK
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_ACCEPTED_CHANGE_TIME
                || teamStatus == EventP2PStatus.STATUS_FINISH_GIFT_GIVEN) {
            bAccept = true;
        }
        // If a status were in both lists, the accept drawable would show, since the icon image
        // checks bAccept only.
        if (teamStatus == EventP2PStatus.STATUS_DENIED
                || teamStatus == EventP2PStatus.STATUS_INVITER_CANCEL
                || teamStatus == EventP2PStatus.STATUS_INVITER_TIMEOUT
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITEE_CANCEL_INVITER_NO
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CANCEL_INVITEE_NO
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_DENIED_CHANGE_TIME
                || teamStatus == EventP2PStatus.STATUS_ACCEPTED_INVITER_CHANGE_TIME_TIMEOUT
                || teamStatus == EventP2PStatus.STATUS_FINISH_GIFT_NOT_GIVEN) {
            bRefuse = true;
        }
        // The drawable is still set when the icon is hidden; with neither flag set it is the
        // refuse image on a gone view.
        statusIcon.setVisibility(bAccept || bRefuse ? View.VISIBLE : View.GONE);
        statusIcon.setImageResource(bAccept ? R.drawable.nim_team_p2p_accept : R.drawable.nim_team_p2p_refuse);
        statusActionText.setText(attachment.getStatusAction());
        // Visibility follows the raw description, not the chosen half, so for "$$$B" the sender
        // still sees the layout with an empty text.
        statusDescLayout.setVisibility(!StringUtils.isEmpty(desc) ? View.VISIBLE : View.GONE);

        // Out shows the first half; every other direction shows the second.
        statusDescText.setText(message.getDirect() == MsgDirectionEnum.Out ? sent : received);
    }

    /**
     * Clicking a result bubble does nothing.
     */
    @Override
    public void onBubbleClick() {
    }
}
