/*
 * Sets up the instant-messaging SDK and its user-info helper, then routes SDK events to the rest
 * of the app. init wires the pieces in order: it initialises UserInfoManager, installs the
 * user-info supplier, records the Context, rebuilds login info from NimPrefs and starts NIMClient
 * with options built here. In the main process it also registers the four observers, but only when
 * a stored login exists. The observers turn incoming messages, pass-through notifications and
 * kick-out status into RxBus posts, and feed user profiles into UserInfoCache. loadUserInfo reads
 * profiles from the local store first and fetches them asynchronously when they are missing.
 */
package com.garlavo.liudao.nim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.garlavo.liudao.R;
import com.garlavo.liudao.event.MessageEntry;
import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.ui.MainActivity;
import com.renvafen.utils.GsonUtil;
import com.renvafen.utils.LogHelper;
import com.renvafen.utils.ScreenUtils;
import com.renvafen.utils.StringUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.ServerAddresses;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.netease.nimui.userinfo.UserInfoManager;
import com.netease.nimui.messageutil.UserInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * UIKIT初始化管理类
 */
public class IMManager {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Lazily created shared instance; it is only written inside the synchronized block in
     * getInstance.
     */
    private static IMManager instance = null;

    public static IMManager getInstance() {
        // PatchProxy is asked first, and when it reports the call as supported its result is
        // returned instead of running the body. Many methods below open with this same guard.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, null, changeQuickRedirect, true, 2384, new java.lang.Class[]{}, IMManager.class);
        if (result.isSupported) {
            return (IMManager) result.result;
        }
        // Locking on the class means two threads calling this for the first time still end up with
        // a single IMManager.
        synchronized (IMManager.class) {
            if (instance == null) {
                instance = new IMManager();
            }
        }
        return instance;
    }

    /**
     * 监听器
     */
    private UserInfoManager nimUIKit;
    /**
     * The method references are stored in fields so that registerObservers(false) passes the same
     * observer objects that registerObservers(true) passed, rather than new ones.
     */
    private Observer<List<IMMessage>> messageObserver = IMManager::onReceiveMessages;
    private Observer<List<NimUserInfo>> userInfoObserver = IMManager::cacheUserInfos;
    private Observer<CustomNotification> customNotificationObserver = IMManager::handleCustomNotification;
    private Observer<StatusCode> onlineStatusObserver = IMManager::onUserStatusChanged;

    /**
     * Installs the profile supplier and condition on nimUIKit, so it must run after init has
     * assigned nimUIKit. init only calls it when UserInfoManager.init succeeded.
     */
    private void registerUIKitCallbacks() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2386, new java.lang.Class[]{}, void.class).isSupported) {
            return;
        }
        nimUIKit.setUserInfoProvider(new UserInfoManager.UserInfoSupplier() {

            @Override
            public UserInfo getUserInfo(String account) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{account}, this, changeQuickRedirect, false, 2405, new java.lang.Class[]{String.class}, UserInfo.class);
                if (result.isSupported) {
                    return (UserInfo) result.result;
                }
                // Both lookups end in loadUserInfo, which returns null for an account that is not
                // yet stored locally.
                return getNimUserInfo(account);
            }

            @Override
            public NimUserInfo getNimUserInfo(String account) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{account}, this, changeQuickRedirect, false, 2404, new java.lang.Class[]{String.class}, NimUserInfo.class);
                if (result.isSupported) {
                    return (NimUserInfo) result.result;
                }
                return loadUserInfo(account);
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum ste, String account) {
                // No custom avatar or display name is supplied for notifications; this supplier
                // returns null for both.
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String p2pMessage, SessionTypeEnum ste) {
                return null;
            }
        });
        nimUIKit.setCondition(new UserInfoManager.Condition() {

            @Override
            public boolean check() {
                // The condition always passes, whatever the state.
                return true;
            }
        });
    }

    /**
     * 根据云信账号获取用户信息
     */
    private NimUserInfo loadUserInfo(String account) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{account}, this, changeQuickRedirect, false, 2394, new java.lang.Class[]{String.class}, NimUserInfo.class);
        if (result.isSupported) {
            return (NimUserInfo) result.result;
        }
        // Gets the profile synchronously from the local store when present; otherwise it starts a
        // server fetch and returns null at once. For example, the first call for an unknown
        // account yields null, and a later call can find the profile in UserInfoCache after the
        // callback stores it.
        LogHelper.info("根据云信账号获取用户信息>>>" + account);
        // 获取用户信息
        NimUserInfo nimUserInfo = NIMSDK.getUserService().getUserInfo(account);
        if (nimUserInfo == null) {
            List<String> requestList = new ArrayList<>(1);
            requestList.add(account);
            // The request list holds only this account, so the callback reads at most the first
            // returned profile.
            NIMSDK.getUserService().fetchUserInfo(requestList).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {

                @Override
                public void onResult(int i, List<NimUserInfo> nimUserInfos, Throwable throwable) {
                    if (PatchProxy.proxy(new Object[]{new Integer(i), nimUserInfos, throwable}, this, changeQuickRedirect, false, 2409, new java.lang.Class[]{int.class, Object.class,
                            Throwable.class}, void.class).isSupported) {
                        return;
                    }
                    handleFetchResult(i, nimUserInfos, throwable);
                }

                private void handleFetchResult(int i, List<NimUserInfo> nimUserInfos, Throwable throwable) {
                    if (PatchProxy.proxy(new Object[]{new Integer(i), nimUserInfos, throwable}, this, changeQuickRedirect, false, 2408, new java.lang.Class[]{int.class, List.class, Throwable
                            .class}, void.class).isSupported) {
                        return;
                    }
                    // 200 is the only result code treated as success; any other code is just
                    // logged.
                    if (i == 200) {
                        // An empty or null list under a 200 code means the server knows no such
                        // account, so nothing is cached.
                        if (nimUserInfos != null && nimUserInfos.size() > 0) {
                            NimUserInfo info = nimUserInfos.get(0);
                            LogHelper.info("云信用户信息>>>" + "账号: " + info.getAccount() + "\n" +
                                    "名称: " + info.getName());
                            UserInfoCache.putUserInfo(info);
                            // Once the profile is stored, the cache's listener for this account is
                            // removed.
                            UserInfoCache.removeListener(info.getAccount());
                        } else {
                            LogHelper.error("获取云信用户信息失败，用户不存在");
                        }
                    } else {
                        LogHelper.error("获取云信用户信息失败>>>" + i);
                    }
                }
            });
        } else {
            // A profile found locally is also copied into UserInfoCache so that both stores stay
            // in step.
            UserInfoCache.putUserInfo(nimUserInfo);
        }
        // Holds the local profile or null; the asynchronous fetch never changes this return value.
        return nimUserInfo;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2385, new java.lang.Class[]{Context.class}, void.class).isSupported) {
            return;
        }
        // nimUIKit has to be assigned before buildSDKOptions runs, because the options read its
        // user-info provider.
        nimUIKit = UserInfoManager.getInstance();
        boolean init = nimUIKit.init(context);
        if (init) {
            // 注册UIKit相关回调
            registerUIKitCallbacks();
        }
        // The Context is stored before the login info is built; buildLoginInfo also records the
        // account in NimRuntime.
        NimRuntime.appContext(context);
        LoginInfo loginInfo = buildLoginInfo();
        // SDK初始化（若已经存在用户登录信息，SDK 将完成自动登录）
        NIMClient.init(context, loginInfo, buildSDKOptions(context));
        // Notification toggling, the attachment parser and the observers are set up only in the
        // main process, not in the app's other processes.
        if (NIMUtil.isMainProcess(context)) {
            NIMClient.toggleNotification(NimPrefs.getInstance().isNotifyToggle()); // 是否自动接收消息
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());  // 注册自定义消息附件解析器
            // Without stored credentials nothing is observed yet; registerObservers(true) has to
            // be called once a login exists.
            if (loginInfo != null) {
                registerObservers(true);    // 注册消息监听
            }
        }
    }

    /**
     * 构建登录信息
     */
    private LoginInfo buildLoginInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2388, new java.lang.Class[]{}, LoginInfo.class);
        if (result.isSupported) {
            return (LoginInfo) result.result;
        }
        // Both account and token must be non-empty; if either is missing the method returns null
        // and the SDK starts without automatic login.
        String account = NimPrefs.getInstance().getUserAccount();
        String token = NimPrefs.getInstance().getUserToken();
        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(token)) {
            NimRuntime.setAccount(account);
            String data = NimPrefs.getInstance().getUserChatUnlock();
            try {
                // The stored unlock data is parsed as a JSON object, and only String-to-Boolean
                // pairs are copied into UserInfoCache. A null value makes the map null, so keySet
                // throws, the exception is caught, the unlock entries are skipped and login info
                // is still returned.
                Map<String, Boolean> jsonMap = GsonUtil.getGson().fromJson(data, Map.class);
                for (Object o : jsonMap.keySet()) {
                    Object o1 = jsonMap.get(o);
                    if (o instanceof String && o1 instanceof Boolean) {
                        UserInfoCache.putBoolean((String) o, (Boolean) o1);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    /**
     * Called with each batch of received messages. It first posts one general
     * "receive_new_message" event, then one MessageEntry per message.
     */
    static final void onReceiveMessages(List<IMMessage> messages) {
        if (PatchProxy.proxy(new Object[]{messages}, null, changeQuickRedirect, true, 2398, new java.lang.Class[]{List.class}, void.class).isSupported) {
            return;
        }
        RxBus.getInstance().post("receive_new_message");
        for (IMMessage message : messages) {
            MessageEntry messageEntry = new MessageEntry();
            messageEntry.message = message;
            // In this file count 3 goes with a newly received message, 1 with an updated one and 2
            // with a deleted one.
            messageEntry.count = 3;
            RxBus.getInstance().post(messageEntry);
        }
    }

    /**
     * 构建SDKOptions
     */
    private SDKOptions buildSDKOptions(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2389, new java.lang.Class[]{Context.class}, SDKOptions.class);
        if (result.isSupported) {
            return (SDKOptions) result.result;
        }
        LogHelper.debug("获取云信相关设置...");
        SDKOptions options = new SDKOptions();
        // buildNotificationConfig and getSdkStoragePath read resources and storage through the
        // given Context.
        options.statusBarNotificationConfig = buildNotificationConfig(context);// 配置通知栏提醒
        options.sdkStorageRootPath = getSdkStoragePath(context);//SDK根目录
        options.preloadAttach = true;//是否预加载下载附件
        // The thumbnail edge scales with screen width, and the cast drops the fraction. For
        // example, a width of 1080 gives 556.875, stored as 556.
        options.thumbnailSize = (int) (0.515625 * ScreenUtils.getScreenWidth(context));//缩略图的尺寸
        // This provider is the one that registerUIKitCallbacks installed, provided
        // UserInfoManager.init succeeded.
        options.userInfoProvider = nimUIKit.getUserInfoProvider();//用户信息提供者
        options.messageNotifierCustomization = notifierCustomization;//消息小助手取值配置
        options.sessionReadAck = true;//设置消息已读回执
        options.animatedImageThumbnailEnabled = true;//动图抽缩略图
        options.asyncInitSDK = true;//开启异步初始化
        options.reducedIM = false;//开启适合小内存省流量模式,对消息实时性能和多端登录体验有影响
        options.checkManifestConfig = false;// 禁用监测云信Manifest配置
        options.enableTeamMsgAck = true;//开启群消息已读
        options.shouldConsiderRevokedMessageUnreadCount = true;//开启撤回消息未读计数
        options.reportImLog = false;//是否上报IM log
        // Applied after the defaults above, so a server address or app key from RouteRegister
        // replaces what the SDK would use otherwise.
        applyServerConfig(options);// 应用自定义的服务器地址和AppKey
        options.mixPushConfig = buildMixPushConfig();//配置厂商推送
        // The push config and custom login tag are set last; nothing later in this method changes
        // them.
        options.loginCustomTag = "登录自定义字段";//配置自定义登录字段

        return options;
    }

    /**
     * 配置厂商推送
     */
    private MixPushConfig buildMixPushConfig() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2393, new java.lang.Class[]{}, MixPushConfig.class);
        if (result.isSupported) {
            return (MixPushConfig) result.result;
        }
        // Each vendor entry pairs its app credentials with a certificate name.
        MixPushConfig config = new MixPushConfig();
        // 小米推送
        config.xmAppId = "YOUR_XIAOMI_APP_ID";
        config.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        config.xmCertificateName = "xiaomi";
        // 华为推送
        config.hwCertificateName = "huawei";
        // 魅族推送
        config.mzAppId = "YOUR_MEIZU_APP_ID";
        config.mzAppKey = "YOUR_MEIZU_APP_KEY";
        config.mzCertificateName = "meizu";
        // VIVO
        config.vivoCertificateName = "vivo";
        // OPPO
        config.oppoAppId = "YOUR_OPPO_APP_ID";
        config.oppoAppKey = "YOUR_OPPO_APP_KEY";
        config.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        config.oppoCertificateName = "oppo";
        return config;
    }

    /**
     * 配置通知栏
     */
    private StatusBarNotificationConfig buildNotificationConfig(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2392, new java.lang.Class[]{Context.class}, StatusBarNotificationConfig.class);
        if (result.isSupported) {
            return (StatusBarNotificationConfig) result.result;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // 通知栏点击跳转
        config.notificationEntrance = MainActivity.class;
        // 通知栏图标设置
        config.notificationSmallIconId = R.drawable.ic_launcher;
        // 通知栏颜色
        config.notificationColor = context.getResources().getColor(R.color.nim_notification_color);
        // 通知铃声的uri字符串
        config.notificationSound = "android.resource://" + context.getPackageName() + "/raw/msg";
        // Notifications are folded and do-not-disturb is honoured; the LED blinks green, 1000 ms
        // on and 1500 ms off.
        config.notificationFolded = true;   // 通知是否折叠
        config.downTimeEnableNotification = true; // 是否启用勿扰模式
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;//是否显示Badge
        return config;
    }

    /**
     * 应用自定义的服务器地址和AppKey
     */
    private void applyServerConfig(SDKOptions options) {
        if (PatchProxy.proxy(new Object[]{options}, this, changeQuickRedirect, false, 2391, new java.lang.Class[]{SDKOptions.class}, void.class).isSupported) {
            return;
        }
        // Each value replaces the one in options only when it is present: a null address or an
        // empty key leaves the SDK default in place.
        ServerAddresses serverAddresses = RouteRegister.getServerAddresses();
        if (serverAddresses != null) {
            options.serverConfig = serverAddresses;
        }
        String appKey = RouteRegister.getAppKey();
        if (StringUtils.isNotEmpty(appKey))
            options.appKey = appKey;
    }

    /**
     * 获取SDKStorage存储路径
     */
    private String getSdkStoragePath(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2390, new java.lang.Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // The SDK root is a "nim" folder under the external cache directory, for example
        // "<externalCache>/nim".
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null)
            return cacheDir.getPath() + File.separator + "nim";
        // When external storage is unavailable, null is returned and sdkStorageRootPath is left
        // unset.
        return null;
    }

    /**
     * 注销或注册监听
     */
    public void registerObservers(boolean register) {
        // The same flag applies to all four observers, so one call either registers them all or
        // unregisters them all.
        if (PatchProxy.proxy(new Object[]{new Byte(register ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2387, new java.lang.Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        // 监听消息接收
        NIMSDK.getMsgServiceObserve().observeReceiveMessage(messageObserver, register);
        // 监听用户资料改变
        NIMSDK.getUserServiceObserve().observeUserInfoUpdate(userInfoObserver, register);
        // 监听透传消息
        NIMSDK.getMsgServiceObserve().observeCustomNotification(customNotificationObserver, register);
        // 监听用户在线状态
        NIMSDK.getAuthServiceObserve().observeOnlineStatus(onlineStatusObserver, register);
    }

    /**
     * 消息小助手取值配置
     */
    private final MessageNotifierCustomization notifierCustomization = new MessageNotifierCustomization() {

        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{nick, message}, this, changeQuickRedirect, false, 2406, new java.lang.Class[]{String.class, IMMessage.class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
            MsgAttachment attachment = message.getAttachment();
            String content = null;
            // Builds the notification text from the attachment type. The first matching type wins,
            // and null is returned when nothing matches.
            if (attachment instanceof RedPacketAttachment) {
                content = "[红包]" + ((RedPacketAttachment) attachment).getRemark();
            } else if (attachment instanceof SnapchatAttachment) {
                int sourceType = ((SnapchatAttachment) attachment).getSourceType();
                // A sourceType of 1 is labelled as an image; any other value is labelled as a
                // video.
                content = "[阅后即焚" + (sourceType == 1 ? "-图片]" : "-视频]");
            } else if (attachment instanceof AutoReplyAttachment) {
                content = "[自动回复]";
            } else if (attachment instanceof TeamP2PPubAttachment) {
                content = ((TeamP2PPubAttachment) attachment).getStatusAction();
            } else if (attachment instanceof TeamP2PResultAttachment) {
                content = ((TeamP2PResultAttachment) attachment).getStatusAction();
            } else if (attachment instanceof TeamP2PActionAttachment) {
                content = ((TeamP2PActionAttachment) attachment).getStatusAction();
            } else {
                // 悄悄话消息
                if (message.getRemoteExtension() != null && message.getRemoteExtension().get("is_private") instanceof Boolean) {
                    content = "[悄悄话]";
                }
            }
            return content;
        }

        // 撤回消息提醒
        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
            // The same tip is used whoever revoked the message.
            return "撤回了一条消息";
        }

        // 定制化通知栏的tickerText内容
        @Override
        public String makeTicker(String nick, IMMessage message) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{nick, message}, this, changeQuickRedirect, false, 2407, new java.lang.Class[]{String.class, IMMessage.class}, String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
            MsgAttachment attachment = message.getAttachment();
            String content = null;
            if (attachment instanceof RedPacketAttachment) {
                content = "您收到一个红包";
            } else if (attachment instanceof SnapchatAttachment) {
                int sourceType = ((SnapchatAttachment) attachment).getSourceType();
                content = "您收到[阅后即焚" + (sourceType == 1 ? "-图片]" : "-视频]");
            }
            // Only red packets and burn-after-reading messages get a custom ticker; for every
            // other message this is null.
            return content;
        }
    };

    /**
     * 用户资料更新时缓存用户信息
     */
    static final void cacheUserInfos(List<NimUserInfo> nimUserInfos) {
        if (PatchProxy.proxy(new Object[]{nimUserInfos}, null, changeQuickRedirect, true, 2397, new java.lang.Class[]{List.class}, void.class).isSupported) {
            return;
        }
        // A null batch is ignored. Otherwise each profile overwrites its cached entry.
        if (nimUserInfos == null) {
            return;
        }
        for (NimUserInfo userInfo : nimUserInfos) {
            UserInfoCache.putUserInfo(userInfo);
        }
    }

    /**
     * 处理透传消息
     */
    static final void handleCustomNotification(CustomNotification message) {
        if (PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, 2396, new java.lang.Class[]{CustomNotification.class}, void.class).isSupported) {
            return;
        }
        LogHelper.debug("收到透传消息>>>" + message.getContent());
        try {
            // The content is expected to be JSON of the form {"type": n, "data": {...}}. A missing
            // type reads as 0 and falls through to the default branch.
            JSONObject jsonObject = new JSONObject(message.getContent());
            int type = jsonObject.optInt("type");//透传消息类型
            // "data" is read before the switch, so any notification without it throws and is only
            // logged, whatever its type.
            JSONObject data = jsonObject.getJSONObject("data");//透传消息数据体
            switch (type) {
                // Type 1 marks the red-packet message as received. It sets the received time,
                // stores both the status and the message, and posts count 1.
                case 1:
                    // 更新红包消息为已领取
                    String messageId1 = data.optString("message_id");
                    // optString returns an empty string when "message_id" is absent, and that
                    // empty id is still used for the blocking query.
                    List<String> uuidList1 = new ArrayList<>(1);
                    uuidList1.add(messageId1);
                    List<IMMessage> imMessages1 = NIMSDK.getMsgService().queryMessageListByUuidBlock(uuidList1);
                    if (imMessages1 != null) {
                        for (IMMessage imMessage : imMessages1) {
                            MsgAttachment attachment = imMessage.getAttachment();
                            if (attachment instanceof RedPacketAttachment) {
                                ((RedPacketAttachment) attachment).setReceived(true);
                                ((RedPacketAttachment) attachment).setReceivedTime(imMessage.getTime());
                                // The attachment is changed in place; the status and the modified
                                // message are both written back so the change persists.
                                imMessage.setStatus(MsgStatusEnum.read);
                                NIMSDK.getMsgService().updateIMMessageStatus(imMessage);
                                NIMSDK.getMsgService().updateIMMessage(imMessage);
                                MessageEntry messageEntry = new MessageEntry();
                                messageEntry.message = imMessage;
                                messageEntry.count = 1;
                                RxBus.getInstance().post(messageEntry);
                            }
                        }
                    }
                    break;
                case 2:
                    // 删除对应消息
                    String messageId2 = data.optString("message_id");
                    List<String> uuidList2 = new ArrayList<>(1);
                    uuidList2.add(messageId2);
                    // Type 2 deletes every message returned for the id and posts each one with
                    // count 2, so listeners can remove it.
                    List<IMMessage> imMessages2 = NIMSDK.getMsgService().queryMessageListByUuidBlock(uuidList2);
                    if (imMessages2 != null) {
                        for (IMMessage imMessage : imMessages2) {
                            NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage);
                            MessageEntry messageEntry = new MessageEntry();
                            messageEntry.message = imMessage;
                            messageEntry.count = 2;
                            RxBus.getInstance().post(messageEntry);
                        }
                    }
                    break;
                case 3:
                    // 更新组队消息的状态
                    String messageId3 = data.optString("message_id");
                    // A missing team_status reads as 0 and is written as such.
                    int teamStatus = data.optInt("team_status");
                    List<String> uuidList3 = new ArrayList<>(1);
                    uuidList3.add(messageId3);
                    List<IMMessage> imMessages3 = NIMSDK.getMsgService().queryMessageListByUuidBlock(uuidList3);
                    if (imMessages3 != null) {
                        for (IMMessage imMessage : imMessages3) {
                            MsgAttachment attachment = imMessage.getAttachment();
                            // Only the two team attachment types receive the new status, yet every
                            // queried message is still saved and posted with count 1.
                            if (attachment instanceof TeamP2PPubAttachment) {
                                ((TeamP2PPubAttachment) attachment).setTeamStatus(teamStatus);
                            } else if (attachment instanceof TeamP2PActionAttachment) {
                                ((TeamP2PActionAttachment) attachment).setTeamStatus(teamStatus);
                            }
                            NIMSDK.getMsgService().updateIMMessage(imMessage);
                            MessageEntry messageEntry = new MessageEntry();
                            messageEntry.message = imMessage;
                            messageEntry.count = 1;
                            RxBus.getInstance().post(messageEntry);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户状态变化
     */
    static final void onUserStatusChanged(StatusCode code) {
        if (PatchProxy.proxy(new Object[]{code}, null, changeQuickRedirect, true, 2395, new java.lang.Class[]{StatusCode.class}, void.class).isSupported) {
            return;
        }
        // 被踢下线时通知退出登录
        switch (code) {
            // Only these two kick-out codes post "user_logout"; every other status change is
            // ignored.
            case KICK_BY_OTHER_CLIENT:
            case KICKOUT:
                RxBus.getInstance().post("user_logout");
                break;
        }
    }

}
