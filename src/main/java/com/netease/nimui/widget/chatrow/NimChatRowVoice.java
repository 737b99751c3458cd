/*
 * Renders a voice message bubble with a length label, an unread dot for incoming messages and a
 * play icon. The icon is animated only when this row's own player is playing this message. Tapping
 * creates a NimChatRowVoicePlayClickListener and hands the click to it, and bindContent later
 * reads that listener's playMsgId and isPlaying fields to pick the icon. initViews updates
 * outgoing send status and sends a read receipt on every bind.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.StringUtils;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.ResourceIds.DrawableIds;
import com.netease.nimui.ResourceIds.IdIds;
import com.netease.nimui.ResourceIds.LayoutIds;
import com.netease.nimui.adapter.ChatAdapter;

public class NimChatRowVoice extends NimChatRow {
    private TextView lengthView;
    private ImageView unreadIcon;
    private ImageView voiceIcon;

    protected AudioAttachment attachment;
    /**
     * Assigned only in onBubbleClick, so a row that was never tapped always shows the idle icon.
     */
    private NimChatRowVoicePlayClickListener voicePlayer;

    public NimChatRowVoice(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRowVoice(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NimChatRowVoice(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        int id = message.getDirect() == MsgDirectionEnum.In ? LayoutIds.nim_row_received_voice : LayoutIds.nim_row_sent_voice;

        inflater.inflate(id, this);
    }

    @Override
    public void findViews() {
        voiceIcon = (ImageView) findViewById(IdIds.iv_chat_voice);
        lengthView = (TextView) findViewById(IdIds.tv_voice_length);
        unreadIcon = (ImageView) findViewById(IdIds.iv_unread_voice);
    }

    @Override
    public void bindContent() {
        attachment = (AudioAttachment) message.getAttachment();
        long duration = attachment.getDuration();

        if (duration > 0) {
            // The duration is divided by 1000 with integer division and a quote mark is appended,
            // so 3500 shows as 3".
            lengthView.setText(String.format("%1$s\"", duration / 1000));
            lengthView.setVisibility(View.VISIBLE);
        } else {
            // Uses INVISIBLE rather than GONE, so the bubble keeps its layout when there is no
            // duration.
            lengthView.setVisibility(View.INVISIBLE);
        }

        switch (message.getDirect()) {
            case In:
                switch (message.getAttachStatus()) {
                    case transferring:
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        loadingView.setVisibility(View.GONE);
                        break;
                }

                // Incoming text colour depends on private mode, while outgoing rows always use the
                // non-private colour.
                lengthView.setTextColor(isPrivate ? -1888725 : -13421773);
                // The unread dot appears only for incoming messages that are not yet read and not
                // private.
                unreadIcon.setVisibility(message.getStatus() == MsgStatusEnum.read ? View.GONE : isPrivate ? View.GONE : View.VISIBLE);

                break;
            case Out:
                lengthView.setTextColor(-13421773);
                break;
        }

        // Playback shows only when the listener exists, its playMsgId equals this message's UUID,
        // and it reports playing. A recycled view bound to another message therefore shows the
        // idle icon.
        boolean isPlaying = voicePlayer != null && StringUtils.isEqual(voicePlayer.playMsgId, message.getUuid()) && voicePlayer.isPlaying;
        if (isPlaying) {
            if (message.getDirect() == MsgDirectionEnum.In) {
                voiceIcon.setImageResource(isPrivate ? DrawableIds.nim_voice_from_playing1 : DrawableIds.nim_voice_from_playing);
            } else {
                voiceIcon.setImageResource(DrawableIds.nim_voice_to_playing);
            }

            // The cast works only because the playing drawables set just above are animation
            // drawables; the animation is started after the image is set.
            AnimationDrawable animation = (AnimationDrawable) voiceIcon.getDrawable();

            animation.start();
        } else {
            if (message.getDirect() == MsgDirectionEnum.In) {
                voiceIcon.setImageResource(isPrivate ? DrawableIds.nim_chatfrom_voice_play1 : DrawableIds.nim_chatfrom_voice_play);
            } else {
                voiceIcon.setImageResource(DrawableIds.nim_chatto_voice_play);
            }
        }

        initViews();
    }

    @Override
    public void onBubbleClick() {
        // Each tap builds a new listener that receives the icons, adapter and private flag. The
        // new listener replaces the previous one before the click is handed over.
        voicePlayer = new NimChatRowVoicePlayClickListener(context, message, voiceIcon, unreadIcon, messageAdapter, isPrivate);

        voicePlayer.onClick(bubbleLayout);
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

        sendReadReceipt();
    }
}
