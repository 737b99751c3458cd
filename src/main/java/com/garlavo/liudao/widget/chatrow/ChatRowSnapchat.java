/*
 * Renders a burn-after-reading media message as a chat row. The row picks the received or sent
 * layout by message direction, looks up its views, then sizes the thumbnail to fit a 160dp box and
 * fills it from the SnapchatAttachment. Received rows load from the remote URL and follow the
 * attachment download state. Sent rows load from local paths and follow the send status through
 * initViews. A Boolean "is_destroy" local-extension flag switches the background colour, label,
 * destroyed icon and play icon, and setProgress drives the percentage text and loading overlay.
 */
package com.garlavo.liudao.widget.chatrow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.liudao.R;
import com.garlavo.liudao.nim.SnapchatAttachment;
import com.renvafen.utils.DimenUtil;
import com.renvafen.utils.UiUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimui.adapter.ChatAdapter;
import com.netease.nimui.widget.chatrow.NimChatRow;

import java.util.Map;

public class ChatRowSnapchat extends NimChatRow {
    protected ImageView albumAvatar;
    protected LinearLayout loadingLayout;
    protected ImageView videoPlayIcon;
    protected TextView albumTypeText;
    protected ImageView destroyIcon;
    protected TextView loadPercentText;
    /**
     * Assigned at the start of every bindContent from the bound message; the cast is unchecked, so
     * a message carrying any other attachment type throws ClassCastException there.
     */
    protected SnapchatAttachment attachment;
    public ChatRowSnapchat(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRowSnapchat(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatRowSnapchat(Context context, IMMessage message, ChatAdapter adapter) {
        super(context, message, adapter);
    }

    @Override
    public void inflateContent() {
        // Incoming messages get the received layout and every other direction the sent one;
        // findViews looks up the same ids in both, so a layout lacking one leaves a null view that
        // bindContent would dereference.
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ?
                        R.layout.chat_row_received_snapchat : R.layout.chat_row_sent_snapchat, this);
    }

    /**
     * Must run before bindContent, which dereferences every view assigned here as well as the
     * inherited failureImage.
     */
    @Override
    public void findViews() {
        albumAvatar = (ImageView) findViewById(R.id.iv_album_avatar);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        videoPlayIcon = (ImageView) findViewById(R.id.iv_video_play);
        albumTypeText = (TextView) findViewById(R.id.tv_album_type);
        destroyIcon = (ImageView) findViewById(R.id.iv_album_destroy);
        loadPercentText = (TextView) findViewById(R.id.tv_load_percent);
    }

    @Override
    public void bindContent() {
        attachment = (SnapchatAttachment) message.getAttachment();
        ViewGroup.LayoutParams lpImage = albumAvatar.getLayoutParams();
        //设置最大宽高
        int variable = DimenUtil.dp2px(context, 160);
        // Non-positive sizes fall back to 1 so the ratio divisions below never divide by zero; an
        // unknown size therefore yields a 1-pixel side.
        float width = attachment.getWidth() > 0 ? attachment.getWidth() : 1f;
        float height = attachment.getHeight() > 0 ? attachment.getHeight() : 1f;

        if (width > variable || height > variable) {
            //按比例缩放，使较长的一边等于最大尺寸
            int target = width > height ? (int) (height / (width / variable)) : variable;
            lpImage.width = width > height ? variable : (int) (width / (height / variable));
            lpImage.height = target;
        } else {
            // Images already inside the box keep their own pixel size, truncated to int.
            lpImage.width = (int) width;
            lpImage.height = (int) height;
        }
        int sourceType = attachment.getSourceType();
        boolean isDestroy;
        Map<String, Object> extension = message.getLocalExtension();
        // A missing extension map, a missing key or a non-Boolean value all count as not
        // destroyed.
        isDestroy = extension != null && extension.get("is_destroy") instanceof Boolean
                ? (Boolean) extension.get("is_destroy") : false;
        switch (message.getDirect()) {
            case In:
                AttachStatusEnum status = message.getAttachStatus();
                // Only received rows react to the download state; every status other than
                // transferring and fail falls to the default branch and loads the image.
                switch (status) {
                    case transferring:
                        loadingLayout.setVisibility(VISIBLE);
                        albumAvatar.setImageResource(R.drawable.nim_default_image);
                        break;
                    // A failed download hides the overlay, leaves the current image untouched and
                    // asks the SDK to download again each time the row is bound.
                    case fail:
                        loadingLayout.setVisibility(GONE);
                        //下载失败，重新下载
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                        break;
                    default:
                        loadingLayout.setVisibility(GONE);
                        // Source type 2 shows the cover image instead of the attachment itself,
                        // and it is also the only type that shows the play icon below.
                        String imgUrl = sourceType == 2 ? attachment.getCoverUrl() : attachment.getUrl();
                        UiUtils.loadImageWithTransformPair(context, albumAvatar, imgUrl,
                                R.drawable.nim_default_image,
                                isDestroy ? getResources().getColor(R.color.album_destroy_bg_color)
                                        : getResources().getColor(R.color.album_cover_bg_color));
                        break;
                }
                break;
            case Out:
                // Sent rows read local file paths rather than URLs and load them without caching,
                // then initViews reflects the send status instead of a download status.
                String imgPath = sourceType == 2 ? attachment.getCoverPath() : attachment.getPath();
                UiUtils.loadImageNoCacheWithTransforms(context, albumAvatar, imgPath,
                        R.drawable.nim_default_image,
                        isDestroy ? getResources().getColor(R.color.album_destroy_bg_color)
                                : getResources().getColor(R.color.album_cover_bg_color));
                initViews();
                break;
        }
        // These run for both directions after the direction-specific loading, so a destroyed
        // message hides the play icon even for source type 2.
        videoPlayIcon.setVisibility(sourceType == 2 && !isDestroy ? VISIBLE : GONE);
        albumTypeText.setText(isDestroy ? "已焚毁" : "阅后即焚");
        destroyIcon.setVisibility(isDestroy ? VISIBLE : GONE);

    }

    @Override
    public void onBubbleClick() {

    }

    @Override
    public void setProgress(int progress) {
        // Example: progress 45 shows "45%" with the overlay visible; any value of 98 or more hides
        // the overlay.
        loadPercentText.setText(String.format("%1$s%%", progress));
        loadingLayout.setVisibility(progress >= 98 ? GONE : VISIBLE);
    }

    /**
     * Maps the send status onto the overlay and the inherited failureImage: fail shows only the
     * failure image, sending shows only the overlay, and any other status hides both; bindContent
     * calls it only for sent rows.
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
