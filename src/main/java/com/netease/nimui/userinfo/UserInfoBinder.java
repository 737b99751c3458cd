/*
 * Shows a user's avatar and display name for one account in the given views, using UserInfoCache
 * as the source. The caller sets the avatar style, the default avatar and an optional NameSetter
 * through chained setters, then calls bind(). bind() reads that configuration once and fills
 * whichever views are non-null. When the cache has no entry for the account yet, bind() also
 * registers the binder with the cache under that account.
 */
package com.netease.nimui.userinfo;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.StringUtils;
import com.renvafen.utils.UiUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimui.messageutil.UserInfoCache;

/**
 * 用户信息绑定类。
 * 将 NimUserInfo 信息绑定到头像和昵称控件。
 */
public class UserInfoBinder {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context;
    private ImageView avatarView;
    private TextView nameView;
    private String defaultName;
    private NameSetter nameSetter;
    /**
     * 1 selects the crop transform (called with 6), 2 the round transform, and 0 or any other
     * value a plain load with a placeholder.
     */
    private int avatarStyle = 0;// 头像的样式
    private int defaultAvatarRes = 0;// 默认头像

    public UserInfoBinder(Context context, String account, ImageView avatarView, TextView nameView) {
        this.context = context;
        // A null account becomes the empty string, which then serves as both the cache key and the
        // fallback name.
        this.defaultName = account == null ? "" : account;
        this.avatarView = avatarView;
        this.nameView = nameView;
    }

    /**
     * 绑定
     */
    public UserInfoBinder bind() {
        //patch list start
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 10409, new Class[0], UserInfoBinder.class);
        if (patchProxyResult.isSupported) {
            return (UserInfoBinder) patchProxyResult.result;
        }
        //patch list end
        // 绑定用户信息
        NimUserInfo user = UserInfoCache.getUserInfo(defaultName);
        if (avatarView != null) {
            // With no cached user an empty URL is passed, together with defaultAvatarRes, which
            // stays 0 unless setDefaultAvatar() was called.
            String avatarUrl = user == null ? "" : user.getAvatar();
            if (avatarStyle == 1) {
                UiUtils.loadImageWithCropTransform(context, avatarView, avatarUrl, defaultAvatarRes, 6);
            } else if (avatarStyle == 2) {
                UiUtils.loadImageWithRoundTransform(context, avatarView, avatarUrl, defaultAvatarRes);
            } else {
                UiUtils.loadImageWithPlaceholder(context, avatarView, avatarUrl, defaultAvatarRes);
            }
        }
        if (nameView != null) {
            // The account is shown when the user is unknown or the user's name is empty; for
            // example, account "abc" with a blank nickname shows "abc".
            String name = user != null && !StringUtils.isEmpty(user.getName()) ? user.getName() : defaultName;
            if (nameSetter == null) {
                nameView.setText(name);
            } else {
                nameSetter.setName(name, nameView);
            }
        }
        // 等待用户信息异步回调并更新
        if (user == null) {
            UserInfoCache.putListener(defaultName, this);
        }
        return this;
    }

    /**
     * The setters only store values and return this for chaining; call them before bind(), since a
     * later change shows only after bind() runs again.
     */
    public UserInfoBinder setAvatarStyle(int avatarStyle) {
        this.avatarStyle = avatarStyle;
        return this;
    }

    public UserInfoBinder setNameSetter(NameSetter nameSetter) {
        this.nameSetter = nameSetter;
        return this;
    }

    public UserInfoBinder setDefaultAvatar(@DrawableRes int defaultAvatarRes) {
        this.defaultAvatarRes = defaultAvatarRes;
        return this;
    }

    /**
     * When set, it receives the chosen name and the view in place of the plain setText call, so
     * the caller can format the name.
     */
    public interface NameSetter {
        void setName(String name, TextView nameView);
    }
}
