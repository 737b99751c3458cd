package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the options NIMClient.init takes. The
 * in-process service reads sdkStorageRootPath and userInfoProvider and keeps the rest.
 */
public class SDKOptions {
    /**
     * Never read here; the SDK identifies the app to its servers with it.
     */
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public UserInfoProvider userInfoProvider;
    public MessageNotifierCustomization messageNotifierCustomization;
    public boolean sessionReadAck;
    public boolean animatedImageThumbnailEnabled;
    public boolean asyncInitSDK;
    public boolean reducedIM;
    public boolean checkManifestConfig;
    public boolean enableTeamMsgAck;
    public boolean shouldConsiderRevokedMessageUnreadCount;
    public boolean reportImLog;
    public MixPushConfig mixPushConfig;
    public String loginCustomTag;
    public ServerAddresses serverConfig;
}
