/*
 * Static, process-wide stores for user data keyed by string. User info and binders are held
 * through WeakReferences, so entries go stale once those objects are garbage collected, while
 * booleans and strings are held strongly. getUserInfo reads the weak cache first and otherwise
 * asks a supplier fetched once from UserInfoManager. removeListener fires a stored binder before
 * dropping it. Every method except getBooleanCache first defers to PatchProxy and returns a
 * patch's result when one handles the call.
 */
package com.netease.nimui.messageutil;

import android.support.v4.util.ArrayMap;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimui.userinfo.UserInfoBinder;
import com.netease.nimui.userinfo.UserInfoManager;
import com.netease.nimui.userinfo.UserInfoManager.UserInfoSupplier;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UserInfoCache {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static UserInfoSupplier userInfoProvider;
    /**
     * Values are weak, so a cached user can vanish after collection while its key stays in the map
     * holding a cleared reference.
     */
    private static Map<String, WeakReference<NimUserInfo>> userInfoCache = new ArrayMap<String, WeakReference<NimUserInfo>>();
    private static Map<String, WeakReference<UserInfoBinder>> listenerCache = new ArrayMap<String, WeakReference<UserInfoBinder>>();
    private static Map<String, Boolean> booleanCache = new ArrayMap<>();
    private static Map<String, String> stringCache = new ArrayMap<>();

    public static NimUserInfo getUserInfo(String account) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account}, null, changeQuickRedirect, true, 10428, new Class[]{String.class}, NimUserInfo.class);
        if (proxyResult.isSupported) {
            return (NimUserInfo) proxyResult.result;
        } else if (userInfoCache.get(account) != null && userInfoCache.get(account).get() != null) {
            return userInfoCache.get(account).get();
        } else {
            // The supplier is fetched on the first miss and then reused; what it returns is not
            // written back into the cache.
            if (userInfoProvider == null) {
                userInfoProvider = UserInfoManager.getInstance().getUserInfoProvider();
            }
            return userInfoProvider.getNimUserInfo(account);
        }
    }

    public static Map<String, Boolean> getBooleanCache() {
        // Returns the live map itself, so changes made by the caller show up in getBoolean and
        // other boolean calls.
        return booleanCache;
    }

    public static void putUserInfo(NimUserInfo userInfo) {
        if (!PatchProxy.proxy(new Object[]{userInfo}, null, changeQuickRedirect, true, 10429, new Class[]{NimUserInfo.class}, Void.TYPE).isSupported) {
            // Keyed by the info's own account, so a later put for the same account replaces the
            // entry.
            userInfoCache.put(userInfo.getAccount(), new WeakReference<NimUserInfo>(userInfo));
        }

    }

    public static void putListener(String account, UserInfoBinder listener) {
        if (!PatchProxy.proxy(new Object[]{account,listener}, null, changeQuickRedirect, true, 10430, new Class[]{String.class,UserInfoBinder.class}, Void.TYPE).isSupported) {
            // A later put for the same account replaces the earlier binder.
            listenerCache.put(account, new WeakReference<UserInfoBinder>(listener));
        }

    }

    public static void putStringValue(String key, String value) {
        if (!PatchProxy.proxy(new Object[]{key,value}, null, changeQuickRedirect, true, 10435, new Class[]{String.class,String.class}, Void.TYPE).isSupported) {
            stringCache.put(key, value);
        }

    }

    public static void putBoolean(String key, boolean value) {
        if (!PatchProxy.proxy(new Object[]{key,new Byte(value ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 10432, new Class[]{String.class,Boolean.TYPE}, Void.TYPE).isSupported) {
            booleanCache.put(key, value);
        }

    }

    public static void removeListener(String account) {
        if (!PatchProxy.proxy(new Object[]{account}, null, changeQuickRedirect, true, 10431, new Class[]{String.class}, Void.TYPE).isSupported) {
            // A live binder gets bind() called and is then removed. If the binder has already been
            // collected, nothing is called and the stale entry stays in the map.
            WeakReference<UserInfoBinder> binderRef = listenerCache.get(account);
            if (binderRef != null) {
                UserInfoBinder binder = binderRef.get();
                if (binder != null) {
                    binder.bind();
                    listenerCache.remove(account);
                }
            }
        }

    }

    public static void removeBoolean(String key) {
        if (!PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, 10433, new Class[]{String.class}, Void.TYPE).isSupported) {
            booleanCache.remove(key);
        }

    }

    public static boolean getBoolean(String key) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, 10434, new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        } else {
            Boolean value = booleanCache.get(key);
            // Missing keys read as false.
            return value == null ? false : value;
        }
    }

    public static void removeStringValue(String key) {
        if (!PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, 10436, new Class[]{String.class}, Void.TYPE).isSupported) {
            stringCache.remove(key);
        }

    }

    public static String getStringValue(String key) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, 10437, new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        } else {
            // Returns null for a missing key.
            return stringCache.get(key);
        }
    }
}
