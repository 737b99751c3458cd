/*
 * Renders a bubble announcing that a user disclosed their identity, with a thumbnail of one of
 * their posts, a play icon for video sources, and a styled caption. bindContent branches on
 * direction. Incoming rows follow the attachment's download status and retry a failed download.
 * Outgoing rows load the thumbnail and then call initViews to reflect send status. setProgress
 * drives the percentage label and loading overlay while a transfer runs, and one StyleSpan
 * supplies the bold parts of both texts.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.DynamicOpenAttachment;
import com.renvafen.utils.UiUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.messageutil.UserInfoCache;
import com.netease.nimui.widget.chatrow.NimChatRow;

public class ChatRowDynamicOpen extends NimChatRow {

    protected TextView contentView;
    protected ImageView albumAvatarView, videoPlayIcon;
    protected TextView dynamicContentView;
    protected TextView loadPercentView;
    protected LinearLayout loadingLayout;

    protected DynamicOpenAttachment attachment;

    public ChatRowDynamicOpen(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    public ChatRowDynamicOpen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowDynamicOpen(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateContent() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout
                .chat_row_received_dynamic_open : R.layout
                .chat_row_sent_dynamic_open, this);
    }

    @Override
    public void findViews() {

        contentView = (TextView) findViewById(R.id.tv_chat_content);
        albumAvatarView = (ImageView) findViewById(R.id.iv_album_avatar);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        videoPlayIcon = (ImageView) findViewById(R.id.iv_video_play);
        dynamicContentView = (TextView) findViewById(R.id.tv_dynamic_content);
        loadPercentView = (TextView) findViewById(R.id.tv_load_percent);
    }

    @Override
    public void onBubbleClick() {

    }

    @Override
    public void setProgress(int progress) {
        // %% prints a literal percent sign, so 45 shows as "45%". The overlay hides from 98
        // upward, so values from 98 to 100 count as done.
        loadPercentView.setText(String.format("%1$s%%", progress));
        loadingLayout.setVisibility(progress >= 98 ? GONE : VISIBLE);
    }

    @Override
    public void bindContent() {

        attachment = (DynamicOpenAttachment) message.getAttachment();
        int sourceType = attachment.getSourceType();
        int showType = attachment.getShowType();
        // Show types 3 and 4 are treated as cropped and select the alpha or transform image
        // loaders below instead of the plain one.
        boolean isCropped = showType == 3 || showType == 4;
        switch (message.getDirect()) {
            case In:
                AttachStatusEnum status = message.getAttachStatus();

                switch (status) {
                    // A failed incoming download hides the overlay and asks the SDK to fetch the
                    // attachment again; this bind leaves the image view as it was.
                    case fail:
                        loadingLayout.setVisibility(GONE);

                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                        break;
                    case transferring:
                        // While transferring, the placeholder image stands in and the overlay
                        // stays visible until setProgress reaches 98.
                        loadingLayout.setVisibility(VISIBLE);
                        albumAvatarView.setImageResource(R.drawable.nim_default_image);
                        break;
                    default:
                        loadingLayout.setVisibility(GONE);
                        // The image is loaded from the thumbnail URL only once the attachment is
                        // neither failed nor transferring.
                        String url = attachment.getThumbUrl();

                        if (isCropped)
                            UiUtils.loadImageWithAlphaFlags(context, albumAvatarView, url,
                                    R.drawable.nim_default_image,
                                    8, true, true, false, false);
                        else
                            UiUtils.loadImageWithFlags(context, albumAvatarView, url,
                                    R.drawable.nim_default_image,
                                    8, true, true, false, false);
                        break;
                }
                break;
            case Out:
                String url = attachment.getThumbUrl();
                // Outgoing cropped images are drawn with the album cover background color, while
                // incoming cropped ones use the alpha-flag loader.
                if (isCropped)
                    UiUtils.loadImageWithFlagsAndTransform(context, albumAvatarView, url,
                            R.drawable.nim_default_image, 8, true, true, false, false,
                            getResources().getColor(R.color
                                    .album_cover_bg_color));
                else
                    UiUtils.loadImageWithFlags(context, albumAvatarView, url,
                            R.drawable.nim_default_image,
                            8, true, true, false, false);
                // Outgoing rows show send status, not download status, so the loading and failure
                // views are set from message.getStatus().
                initViews();
                break;
        }

        // Source type 2 is the only one that shows the play icon; every other type hides it.
        videoPlayIcon.setVisibility(sourceType == 2 ? VISIBLE : GONE);
        //  动态内容
        SpannableStringBuilder dynamicSpannable = new SpannableStringBuilder("冒泡：" + attachment.getDynamicContent());
        StyleSpan styleSpan = new StyleSpan(Typeface.DEFAULT_BOLD.getStyle());
        // The span 0–2 covers just the two-character label before the full-width colon; for post
        // text "hi" the row reads "冒泡：hi" with characters 0 and 1 bold.
        dynamicSpannable.setSpan(styleSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        dynamicContentView.setText(dynamicSpannable);

        String nickname = attachment.getUsername();

        NimUserInfo userInfo = UserInfoCache.getUserInfo(message.getFromAccount());
        String content = String.format("%1s 对你公开了自己的身份，快和%2s聊天吧～", nickname, userInfo
                .getGenderEnum() == GenderEnum.FEMALE ? "她" : "他");

        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        // For nickname "Amy", characters 0–3 are bold and everything from 3 to the end, including
        // the space after the name, is gray.
        spannable.setSpan(styleSpan, 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.rgb(102, 102, 102)),
                nickname.length(),
                spannable.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        contentView.setText(spannable);
    }

    /**
     * fail shows the failure icon, sending shows the loading overlay, and any other status hides
     * both. In this class it is called only from the outgoing branch of bindContent.
     */
    public void initViews() {
        switch (message.getStatus()) {
            case fail:
                loadingLayout.setVisibility(GONE);
                failureImage.setVisibility(VISIBLE);
                break;
            case sending:
                loadingLayout.setVisibility(VISIBLE);
                failureImage.setVisibility(GONE);
                break;
            default:
                loadingLayout.setVisibility(GONE);
                failureImage.setVisibility(GONE);
                break;
        }
    }
}
