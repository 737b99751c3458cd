package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.core.Dispatch;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the SDK's entry point. init keeps the
 * options and, given an account and token, logs in (sign-in is not rebuilt: a non-empty account and
 * token are accepted), reporting LOGINING then LOGINED to the online-status observers on the main
 * thread. The services all run in the app's own process.
 */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Context context;
    private static SDKOptions options;
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static boolean notificationOn = true;

    static {
        start();
    }

    /** A fresh service, as at the start of the app's process: no login, only the messages the app's server keeps for its users. */
    private static synchronized void start() {
        services.clear();
        account = null;
        status = StatusCode.UNLOGIN;
        notificationOn = true;
        MsgServiceObserve msgObserve = new MsgServiceObserve();
        AuthServiceObserver authObserve = new AuthServiceObserver();
        services.put(MsgServiceObserve.class, msgObserve);
        services.put(MsgService.class, new MsgService(msgObserve, authObserve));
        services.put(AuthServiceObserver.class, authObserve);
        services.put(AuthService.class, new AuthService());
        services.put(UserServiceObserve.class, new UserServiceObserve());
        services.put(UserService.class, new UserService());
        services.put(FriendService.class, new FriendService());
        MsgService.started();
    }

    /**
     * Called once as the app's process starts; the service starts afresh (its store lives in the
     * process), keeps the options and logs in with the given account.
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        start();
        NIMClient.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NIMClient.options = options != null ? options : new SDKOptions();
        if (loginInfo != null) {
            login(loginInfo);
        }
    }

    /** Logs the account in; an empty account or token is refused and leaves the client logged out. */
    public static synchronized boolean login(LoginInfo info) {
        if (info.getAccount() == null || info.getAccount().isEmpty() || info.getToken() == null || info.getToken().isEmpty()) {
            return false;
        }
        account = info.getAccount();
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.LOGINED);
        return true;
    }

    public static synchronized void logout() {
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    /** The logged-in account, or null. */
    public static synchronized String getCurrentAccount() {
        return account;
    }

    public static synchronized StatusCode getStatus() {
        return status;
    }

    private static void setStatus(final StatusCode code) {
        status = code;
        Dispatch.later(() -> getService(AuthServiceObserver.class).notifyStatus(code));
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        T service = (T) services.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no service " + clazz.getName());
        }
        return service;
    }

    /** Whether new messages are shown in the status bar (kept, read back by isNotificationOn). */
    public static void toggleNotification(boolean on) {
        // No status bar notification is ever posted here; the SDK shows one for new messages while
        // this is on.
        notificationOn = on;
    }

    public static boolean isNotificationOn() {
        return notificationOn;
    }

    /** The SDK's storage folder: SDKOptions.sdkStorageRootPath, else "nim" in the app's files. */
    public static String getSdkStorageDirPath() {
        String path = options != null ? options.sdkStorageRootPath : null;
        if (path == null && context != null) {
            path = new File(context.getFilesDir(), "nim").getPath();
        }
        if (path != null) {
            new File(path).mkdirs();
        }
        return path;
    }
}
