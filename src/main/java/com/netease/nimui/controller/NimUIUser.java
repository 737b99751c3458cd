/*
 * Shows one user's avatar and display name for a session id, looking the user up through
 * NimUserUtils. The setters return this so the avatar placeholder and style can be chained before
 * showUserAvatarName, which reads them. When no user info is available yet, the instance registers
 * itself with NimUserUtils under the session id.
 */
package com.netease.nimui.controller;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.StringUtils;
import com.renvafen.utils.UiUtils;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimui.utils.NimUserUtils;

/**
 * 用户信息加载
 */
public class NimUIUser {
    public static final int AVATAR_STYLE_ROUND = 1;
    public static final int AVATAR_STYLE_CIRCLE = 2;

    private String sessionId;
    private int avatarResId;
    private int avatarStyle;

    private ImageView ivUserAvatar;
    private TextView tvUserName;
    private Context context;

    public NimUIUser(Context context, String sessionId, ImageView ivUserAvatar, TextView tvUserName){
        this.context = context;
        // A null session id becomes an empty string, so the name fallback and the registration key
        // are never null.
        this.sessionId = sessionId == null ? "" : sessionId;
        this.ivUserAvatar = ivUserAvatar;
        this.tvUserName = tvUserName;
    }

    public NimUIUser setAvatarPlace(@DrawableRes int resId){
        this.avatarResId = resId;
        return this;
    }

    public NimUIUser setAvatarStyle(int style){
        this.avatarStyle = style;
        return this;
    }

    public NimUIUser showUserAvatarName(){
        NimUserInfo userInfo = NimUserUtils.getUserInfo(sessionId);
        if (ivUserAvatar != null && userInfo != null) {
            // Style 0, the default when setAvatarStyle is never called, and any other unknown
            // value take the plain placeholder load.
            switch (avatarStyle) {
                case AVATAR_STYLE_ROUND:
                    // The last argument is the corner radius of the crop transform.
                    UiUtils.loadImageWithCropTransform(context, ivUserAvatar, userInfo.getAvatar(), avatarResId, 6);
                    break;
                case AVATAR_STYLE_CIRCLE:
                    UiUtils.loadImageWithRoundTransform(context, ivUserAvatar, userInfo.getAvatar(), avatarResId);
                    break;
                default:
                    UiUtils.loadImageWithPlaceholder(context, ivUserAvatar, userInfo.getAvatar(), avatarResId);
                    break;
            }
        }
        if (tvUserName != null) {
            // Falls back to the session id when the info is missing or its name is empty, so the
            // name view always gets some text.
            tvUserName.setText((userInfo != null && !StringUtils.isEmpty(userInfo.getName()) ?
                    userInfo.getName() : sessionId));
        }

        // add to user UI refresh list. 加入用户信息异步刷新列表
        if (userInfo == null) {
            NimUserUtils.addToUserUIMap(sessionId, this);
        }

        return this;
    }
}
