/*
 * Holds settings shared by the user-info code in one lazily created instance: the Context given to
 * init(), a UserInfoSupplier and a Condition. Callers set these values and read them back through
 * the getters; nothing here calls the supplier or the condition itself.
 */
package com.netease.nimui.userinfo;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * 用户信息单例，持有全局 Context、用户信息提供者和判断条件。
 */
public class UserInfoManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static UserInfoManager instance = null;
    private Condition condition;
    private boolean initialized = false;
    private UserInfoSupplier userInfoProvider;
    /**
     * Null until init() runs.
     */
    public Context context = null;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized UserInfoManager getInstance() {
        //patch list start
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 10408, new Class[0], UserInfoManager.class);
        if (patchProxyResult.isSupported) {
            return (UserInfoManager) patchProxyResult.result;
        }
        //patch list end
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void setUserInfoProvider(UserInfoSupplier userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    /**
     * Only the first call stores its context; later calls keep the stored one and still return
     * true, so the result never signals failure.
     */
    public synchronized boolean init(Context context) {
        if (!initialized) {
            this.context = context;
            initialized = true;
        }
        return true;
    }

    public UserInfoSupplier getUserInfoProvider() {
        return userInfoProvider;
    }

    public Condition getCondition() {
        return condition;
    }

    public interface Condition {
        boolean check();
    }

    /**
     * Extends the SDK's UserInfoProvider with a lookup that returns the NimUserInfo for an
     * account.
     */
    public interface UserInfoSupplier extends UserInfoProvider {
        NimUserInfo getNimUserInfo(String account);
    }
}
