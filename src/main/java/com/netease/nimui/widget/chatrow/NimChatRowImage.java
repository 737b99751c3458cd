/*
 * Displays an image message inside a chat row. The base constructor calls inflateContent and then
 * findViews, so the image views exist before any bind. On each bind, bindContent fits the image
 * inside a 160dp box and loads it by direction: sent rows prefer the local file and received rows
 * prefer the local thumbnail, each falling back to the thumbnail URL, with a colour transform for
 * private images. It then shows the private and photo tags and finally may send a read receipt.
 * setProgress and updateSendStatus drive the loading overlay and failure icon from upload or
 * download progress and send status.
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

import com.renvafen.utils.DimenUtil;
import com.renvafen.utils.StringUtils;
import com.renvafen.utils.UiUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.R;

import java.util.Map;

/**
 * The chat row use to display a photo which user sent or received.
 *
 * see: {@link ImageAttachment ImageAttachment}
 *
 */
public class NimChatRowImage extends NimChatRow {

    /**
     * Set at the start of bindContent; inflateSent and inflateReceived read it, so they must run
     * after that assignment.
     */
    protected ImageAttachment attachment;

    // 视图控件
    protected ImageView imageView;
    protected LinearLayout loadingLayout;
    protected TextView percentText;
    protected TextView privateText;
    protected TextView photoTagText;

    public NimChatRowImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NimChatRowImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NimChatRowImage(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        // Only MsgDirectionEnum.In picks the received layout; any other direction gets the sent
        // layout.
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ?
                R.layout.nim_row_received_image : R.layout.nim_row_sent_image, this);
    }

    @Override
    public void findViews() {
        imageView = (ImageView) findViewById(R.id.iv_chat_image);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        percentText = (TextView) findViewById(R.id.tv_load_percent);
        privateText = (TextView) findViewById(R.id.tv_private_image);
        photoTagText = (TextView) findViewById(R.id.tv_chat_tag);
    }


    @Override
    public void setProgress(int percent) {
        // For example, 45 becomes "45%". The overlay hides from 98 upward, so 97 still shows it
        // and 98 hides it.
        percentText.setText(String.format("%1$s%%", percent));
        loadingLayout.setVisibility(percent >= 98 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bindContent() {
        // The cast assumes this row is only bound to messages whose attachment is an
        // ImageAttachment.
        attachment = (ImageAttachment) message.getAttachment();

        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        // The box edge is 160dp in pixels. For example, at 3x density maxEdge is 480.
        int maxEdge = DimenUtil.dp2px(context, 160);
        // A zero or negative size becomes 1, so the divisions below never divide by zero.
        float width = attachment.getWidth() <= 0 ? 1 : attachment.getWidth();
        float height = attachment.getHeight() <= 0 ? 1 : attachment.getHeight();
        // The longer edge is clamped to maxEdge and the other edge is scaled to keep the ratio.
        // For example, 1200x800 gives 1200/480 = 2.5, so the view is 480x320. A square or portrait
        // image sets height to maxEdge, so 600x600 becomes 480x480. Images that fit keep their raw
        // size in pixels.
        if (width > maxEdge || height > maxEdge) {
            int scaledHeight = width > height ? (int) (height / (width / maxEdge)) : maxEdge;
            int scaledWidth = width > height ? maxEdge : (int) (width / (height / maxEdge));
            para.width = scaledWidth;
            para.height = scaledHeight;
        } else {
            para.width = (int) width;
            para.height = (int) height;
        }

        // Any direction other than In or Out loads no image and leaves the status views as they
        // are.
        switch (message.getDirect()) {
            case In:
                inflateReceived();
                break;
            case Out:
                inflateSent();
                break;
            default:
                break;
        }

        // isPrivate was already set from the remote extension by the base bind before bindContent
        // runs.
        privateText.setVisibility(isPrivate ? VISIBLE : GONE);

        // The photo tag shows only when "is_photograph" holds a Boolean true. A missing extension
        // or a value of another type counts as false.
        Map<String, Object> remoteExt = message.getRemoteExtension();
        boolean isPhotograph = false;
        if (remoteExt != null) {
            Object temp = remoteExt.get("is_photograph");
            if(temp instanceof Boolean) {
                isPhotograph = (Boolean) temp;
            }
        }

        if (isPhotograph) {
            photoTagText.setVisibility(View.VISIBLE);
            photoTagText.setText("现拍照");
        } else {
            photoTagText.setVisibility(View.GONE);
        }

        // Called last, after the content is shown. The base class decides whether a receipt is
        // actually sent.
        sendReadReceipt();
    }

    @Override
    public void onBubbleClick() {

    }

    /**
     * A sent image usually still has its local file, so the path is tried first and the thumbnail
     * URL is only a fallback. The send status is refreshed afterwards.
     */
    private void inflateSent() {
        String path = attachment.getPath();
        String thumbUrl = attachment.getThumbUrl();
        if (isPrivate) {
            if (StringUtils.isNotEmpty(path)) {
                UiUtils.loadImageNoCacheWithTransforms(context, imageView, path, R.drawable.nim_default_image, 0xbb535664);
            } else {
                UiUtils.loadImageWithTransformPair(context, imageView, thumbUrl, R.drawable.nim_default_image, 0xbb535664);
            }
        } else {
            if (StringUtils.isNotEmpty(path)) {
                UiUtils.loadImageNoCache(context, imageView, path, R.drawable.nim_default_image);
            } else {
                UiUtils.loadImageWithPlaceholder(context, imageView, thumbUrl, R.drawable.nim_default_image);
            }
        }

        updateSendStatus();
    }

    /**
     * While the attachment is transferring or has failed, the placeholder is shown and the method
     * returns before any load. On failure, each bind in that state asks the service to download
     * the attachment again.
     */
    private void inflateReceived() {
        // 接收图片的状态显示
        AttachStatusEnum status = message.getAttachStatus();
        switch (status) {
            case transferred:
                loadingLayout.setVisibility(View.GONE);
                break;
            case transferring:
                loadingLayout.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.nim_default_image);
                return ;
            case fail:
                loadingLayout.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.nim_default_image);
                NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                return;
            default:
                loadingLayout.setVisibility(View.GONE);
        }

        // Received rows use the local thumbnail path, not the full image path.
        String path = attachment.getThumbPath();
        String thumbUrl = attachment.getThumbUrl();
        if (isPrivate) {
            if (StringUtils.isNotEmpty(path)) {
                UiUtils.loadImageNoCacheWithTransform(context, imageView, path, R.drawable.nim_default_image, 0xfffcfcfc);
            } else {
                UiUtils.loadImageWithTransform(context, imageView, thumbUrl, R.drawable.nim_default_image, 0xfffcfcfc);
            }
        } else {
            if (StringUtils.isNotEmpty(path)) {
                UiUtils.loadImageNoCache(context, imageView, path, R.drawable.nim_default_image);
            } else {
                UiUtils.loadImageWithPlaceholder(context, imageView, thumbUrl, R.drawable.nim_default_image);
            }
        }
    }

    /**
     * Called from inflateSent on every bind of an outgoing image. fail shows the failure icon,
     * sending shows the loading overlay, and any other status hides both.
     */
    public void updateSendStatus() {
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
        }
    }
}
