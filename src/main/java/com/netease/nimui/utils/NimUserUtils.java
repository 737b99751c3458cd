/*
 * Keeps process-wide, account-keyed caches for chat users: weakly held NimUserInfo profiles,
 * weakly held NimUIUser views, and a strongly held chat-unlock flag per account. getUserInfo reads
 * the profile cache and falls back to UserInfoManager's provider when the entry is absent or its
 * referent was collected. resetUserUI tells a cached view to redraw its avatar and name and then
 * drops it.
 */
package com.netease.nimui.utils;

import android.support.v4.util.ArrayMap;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimui.userinfo.UserInfoManager;
import com.netease.nimui.controller.NimUIUser;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NimUserUtils {
    /**
     * Shared redirect handle; each method except getChatUnlockMap offers its call to PatchProxy
     * first and skips its own body when the proxy reports it supported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Values are weak, so a cached profile can vanish once nothing else holds it; getUserInfo
     * treats that case like a miss.
     */
    private static Map<String, WeakReference<NimUserInfo>> userMap = new ArrayMap<>();

    private static Map<String, WeakReference<NimUIUser>> userUIMap = new ArrayMap<>();

    /**
     * Flags are held strongly until removeChatUnlockMap is called.
     */
    private static Map<String, Boolean> userChatUnlockMap = new ArrayMap<>();

    private static UserInfoManager.UserInfoSupplier userProvider;

    public static void addToChatUnlockMap(String account, boolean unlocked) {
        // The boolean is passed to the proxy boxed as a Byte, 1 for true and 0 for false.
        if (!PatchProxy.proxy(new Object[]{account, new Byte(unlocked?(byte)1:(byte)0)}, null, changeQuickRedirect, true, 12975, new Class[]{String.class, boolean.class}, Void.TYPE).isSupported) {
            userChatUnlockMap.put(account, unlocked);
        }
    }

    public static void addToUserMap(NimUserInfo userInfo) {
        if (!PatchProxy.proxy(new Object[]{userInfo}, null, changeQuickRedirect, true, 12972, new Class[]{NimUserInfo.class}, Void.TYPE).isSupported) {
            // A null userInfo throws NullPointerException here; a second profile for the same
            // account replaces the first.
            userMap.put(userInfo.getAccount(), new WeakReference<>(userInfo));
        }
    }

    public static void addToUserUIMap(String account, NimUIUser nimUIUser) {
        if (!PatchProxy.proxy(new Object[]{account, nimUIUser}, null, changeQuickRedirect, true, 12973, new Class[]{String.class, NimUIUser.class}, Void.TYPE).isSupported) {
            userUIMap.put(account, new WeakReference<>(nimUIUser));
        }
    }

    /**
     * Returns the live map, not a copy, and bypasses PatchProxy; changes the caller makes are seen
     * by isUserChatUnlock.
     */
    public static Map<String, Boolean> getChatUnlockMap() {
        return userChatUnlockMap;
    }

    public static NimUserInfo getUserInfo(String account) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account}, null, changeQuickRedirect, true, 12971, new Class[]{String.class}, NimUserInfo.class);
        if (proxyResult.isSupported) {
            return (NimUserInfo) proxyResult.result;
        } else if(userMap.get(account) == null || userMap.get(account).get() == null) {
            if (userProvider == null) {
                userProvider = UserInfoManager.getInstance().getUserInfoProvider();
            }
            // On a cache miss, or when the weak reference has been cleared, the lookup falls back
            // to the profile provider. The provider is fetched lazily the first time and kept. If
            // UserInfoManager has no provider, this throws NullPointerException.
            return userProvider.getNimUserInfo(account);
        } else {
            return userMap.get(account).get();
        }
    }

    public static boolean isUserChatUnlock(String account) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{account}, null, changeQuickRedirect, true, 12977, new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            Boolean unlocked = userChatUnlockMap.get(account);
            // A missing entry or a stored null counts as locked, so the result is false.
            return unlocked == null ? false : unlocked;
        }
    }

    public static void removeChatUnlockMap(String account) {
        if (!PatchProxy.proxy(new Object[]{account}, null, changeQuickRedirect, true, 12976, new Class[]{String.class}, Void.TYPE).isSupported) {
            userChatUnlockMap.remove(account);
        }
    }

    public static void resetUserUI(String name){
        if (!PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true, 12974, new Class[]{String.class}, Void.TYPE).isSupported) {
            WeakReference<NimUIUser> userWeakReference = userUIMap.get(name);
            if (userWeakReference != null) {
                NimUIUser nimUIUser = userWeakReference.get();
                // The entry is removed only when the view is still reachable; a cleared reference
                // stays in userUIMap until addToUserUIMap replaces it.
                if (nimUIUser != null) {
                    nimUIUser.showUserAvatarName();
                    userUIMap.remove(name);
                }
            }
        }
    }
}
