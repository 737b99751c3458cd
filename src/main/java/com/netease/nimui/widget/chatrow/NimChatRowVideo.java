/*
 * Renders a video message as a thumbnail, sized to fit a 160dp box with its aspect ratio kept,
 * plus a duration label. Incoming rows follow the attachment download state and retry when it has
 * failed. Outgoing rows load a preview from the local file when one exists and then show the send
 * status through initViews. Private rows load with the transform variants, hide the play icon and
 * the duration, and show a private label instead. loadingLayout is shared by download progress,
 * setProgress and send status, so whichever runs last decides its visibility.
 */
package com.netease.nimui.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.albums.selector.util.TimeFormat;
import com.renvafen.utils.DimenUtil;
import com.renvafen.utils.StringUtils;
import com.renvafen.utils.UiUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.ResourceIds.DrawableIds;
import com.netease.nimui.ResourceIds.IdIds;
import com.netease.nimui.ResourceIds.LayoutIds;
import com.netease.nimui.adapter.ChatAdapter;

public class NimChatRowVideo extends NimChatRow {
    protected ImageView thumbView;
    protected LinearLayout loadingLayout;
    protected ImageView playIcon;
    protected TextView durationView;
    protected TextView percentView;
    protected TextView privateView;

    /**
     * Set on each bind from the message, so it always matches the currently bound message.
     */
    protected VideoAttachment attachment;

    public NimChatRowVideo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRowVideo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NimChatRowVideo(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        int id = message.getDirect() == MsgDirectionEnum.In ? LayoutIds.nim_row_received_video : LayoutIds.nim_row_sent_video;

        inflater.inflate(id, this);
    }

    @Override
    public void findViews() {
        thumbView = (ImageView) findViewById(IdIds.iv_video_thumb);
        loadingLayout = (LinearLayout) findViewById(IdIds.ll_loading);
        playIcon = (ImageView) findViewById(IdIds.iv_video_play);
        durationView = (TextView) findViewById(IdIds.tv_video_duration);
        percentView = (TextView) findViewById(IdIds.tv_load_percent);
        privateView = (TextView) findViewById(IdIds.tv_private_video);
    }

    @Override
    public void setProgress(int progress) {
        // Shows the progress as a percentage, for example 42 becomes "42%". The overlay is hidden
        // from 98 upward, before the transfer reports 100.
        percentView.setText(String.format("%1$s%%", progress));
        loadingLayout.setVisibility(progress >= 98 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindContent() {
        attachment = (VideoAttachment) message.getAttachment();

        // 宽度
        ViewGroup.LayoutParams imageSize = thumbView.getLayoutParams();
        // The 160dp limit is converted to pixels for the current screen density before any
        // comparison.
        int max = DimenUtil.dp2px(context, 160);

        // A missing or non-positive size is treated as 1, so the scale division below can never
        // divide by zero.
        float width = attachment.getWidth() <= 0 ? 1 : attachment.getWidth();
        float height = attachment.getHeight() <= 0 ? 1 : attachment.getHeight();

        // Only the longer side is clamped to the limit, and the other side keeps the ratio. With a
        // limit of 480px, 1920x1080 gives a scale of 4 and a size of 480x270. Sizes already inside
        // the box are never enlarged.
        if (width > max || height > max) {
            if (width > height) {
                float scale = width / max;

                width = max;
                height = height / scale;
            } else {
                float scale = height / max;

                height = max;
                width = width / scale;
            }
        }

        imageSize.width = (int) width;
        imageSize.height = (int) height;

        // 时长
        long duration = attachment.getDuration();
        // The long duration is narrowed to int before formatting.
        durationView.setText(TimeFormat.formatDuration((int) duration));

        // 状态
        switch (message.getDirect()) {
            case In:
                switch (message.getAttachStatus()) {
                    // While the download is running, the default image is shown under the loading
                    // overlay.
                    case transferring:
                        loadingLayout.setVisibility(View.VISIBLE);
                        thumbView.setImageResource(DrawableIds.nim_default_image);
                        break;
                    // A failed download hides the overlay and asks the SDK to download the
                    // attachment again. The thumbnail is left as it was.
                    case fail:
                        loadingLayout.setVisibility(View.GONE);
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                        break;
                    default:
                        loadingLayout.setVisibility(View.GONE);

                        // A local thumbnail file, when present, is preferred over the remote
                        // thumbnail URL. The local file is loaded without caching.
                        String thumbPath = attachment.getThumbPath();
                        String thumbUrl = attachment.getThumbUrl();

                        if (isPrivate) {
                            if (StringUtils.isNotEmpty(thumbPath)) {
                                UiUtils.loadImageNoCacheWithTransform(context, thumbView, thumbPath, DrawableIds.nim_default_image, -197380);

                            } else {
                                UiUtils.loadImageWithTransform(context, thumbView, thumbUrl, DrawableIds.nim_default_image, -197380);
                            }
                        } else {
                            if (StringUtils.isNotEmpty(thumbPath)) {
                                UiUtils.loadImageNoCache(context, thumbView, thumbPath, DrawableIds.nim_default_image);
                            } else {
                                UiUtils.loadImageWithPlaceholder(context, thumbView, thumbUrl, DrawableIds.nim_default_image);
                            }
                        }
                        break;
                }

                break;
            case Out:
                // Outgoing rows load from the attachment's local file path, not from a thumbnail
                // path, and fall back to the remote thumbnail URL.
                String path = attachment.getPath();
                String thumbUrl = attachment.getThumbUrl();

                if (isPrivate) {
                    if (StringUtils.isNotEmpty(path)) {
                        UiUtils.loadImageNoCacheWithTransforms(context, thumbView, path, DrawableIds.nim_default_image, -1152166300);
                    } else {
                        UiUtils.loadImageWithTransformPair(context, thumbView, thumbUrl, DrawableIds.nim_default_image, -1152166300);
                    }
                } else {
                    if (StringUtils.isNotEmpty(path)) {
                        UiUtils.loadImageNoCache(context, thumbView, path, DrawableIds.nim_default_image);
                    } else {
                        UiUtils.loadImageWithPlaceholder(context, thumbView, thumbUrl, DrawableIds.nim_default_image);
                    }
                }

                // Only outgoing rows call initViews, so send status never overrides the download
                // overlay of incoming rows.
                initViews();

                break;
        }

        // In private mode the play icon and duration are hidden and the private label is shown.
        playIcon.setVisibility(isPrivate ? View.GONE : View.VISIBLE);
        durationView.setVisibility(isPrivate ? View.GONE : View.VISIBLE);
        privateView.setVisibility(isPrivate ? View.VISIBLE : View.GONE);

        sendReadReceipt();
    }

    @Override
    public void onBubbleClick() {

    }

    /**
     * Has no direction check because bindContent calls it only for outgoing messages. Sending
     * shows the shared loading overlay, failure shows the failure image, and any other status
     * hides both.
     */
    public void initViews() {
        // 状态
        switch (message.getStatus()) {
            case fail:
                loadingLayout.setVisibility(View.GONE);
                failureImage.setVisibility(View.VISIBLE);
                break;
            case sending:
                loadingLayout.setVisibility(View.VISIBLE);
                failureImage.setVisibility(View.GONE);
                break;
            default:
                loadingLayout.setVisibility(View.GONE);
                failureImage.setVisibility(View.GONE);
                break;
        }
    }
}
