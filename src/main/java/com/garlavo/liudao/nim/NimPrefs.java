/*
 * Stores NIM session settings in a preference store named nim_prefs, using the put and get helpers
 * inherited from SpHelper. It keeps the login account, the login token, a chat-unlock string and a
 * notification switch. There is one shared instance, created on first use with the application
 * context from NimRuntime. Each setter writes under a fixed key that its matching getter reads
 * back.
 */
package com.garlavo.liudao.nim;

import android.content.Context;

import com.renvafen.utils.SpHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class NimPrefs extends SpHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created lazily by getInstance and reused by every later caller.
     */
    private static NimPrefs instance;

    private NimPrefs(Context context, String name) {
        super(context, name);
    }

    /**
     * On the first call, NimRuntime.getAppContext must already return a usable context, since the
     * preference store is built from it.
     */
    public static NimPrefs getInstance() {
        if(PatchProxy.isSupport(new Object[0], (Object)null, changeQuickRedirect, true, 2416, new Class[0], NimPrefs.class)) {
            return (NimPrefs)PatchProxy.accessDispatch(new Object[0], (Object)null, changeQuickRedirect, true, 2416, new Class[0], NimPrefs.class);
        } else {
            if(instance == null) {
                instance = new NimPrefs(NimRuntime.getAppContext(), "nim_prefs");
            }

            return instance;
        }
    }

    /**
     * Writes under user_account, the key getUserAccount reads.
     */
    public void setUserAccount(String userAccount) {
        if(PatchProxy.isSupport(new Object[]{userAccount}, this, changeQuickRedirect, false, 2417, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{userAccount}, this, changeQuickRedirect, false, 2417, new Class[]{String.class}, Void.TYPE);
        } else {
            this.put("user_account", (Object)userAccount);
        }

    }

    /**
     * Stores the switch as a Boolean under sb_notify_toggle, the key isNotifyToggle reads.
     */
    public void setNotifyToggle(boolean isOn) {
        if(PatchProxy.isSupport(new Object[]{new Byte(isOn?(byte)1:(byte)0)}, this, changeQuickRedirect, false, 2425, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Byte(isOn?(byte)1:(byte)0)}, this, changeQuickRedirect, false, 2425, new Class[]{Boolean.TYPE}, Void.TYPE);
        } else {
            this.put("sb_notify_toggle", Boolean.valueOf(isOn));
        }

    }

    /**
     * Reads user_account through getStringOrNull.
     */
    public String getUserAccount() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2418, new Class[0], String.class)?(String)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2418, new Class[0], String.class):this.getStringOrNull("user_account");
    }

    /**
     * Writes under user_token, the key getUserToken reads.
     */
    public void setUserToken(String token) {
        if(PatchProxy.isSupport(new Object[]{token}, this, changeQuickRedirect, false, 2420, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{token}, this, changeQuickRedirect, false, 2420, new Class[]{String.class}, Void.TYPE);
        } else {
            this.put("user_token", (Object)token);
        }

    }

    public String getUserToken() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2419, new Class[0], String.class)?(String)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2419, new Class[0], String.class):this.getStringOrNull("user_token");
    }

    /**
     * Writes under user_chat_unlock, the key getUserChatUnlock reads.
     */
    public void setUserChatUnlock(String userChatUnlock) {
        if(PatchProxy.isSupport(new Object[]{userChatUnlock}, this, changeQuickRedirect, false, 2422, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatchVoid(new Object[]{userChatUnlock}, this, changeQuickRedirect, false, 2422, new Class[]{String.class}, Void.TYPE);
        } else {
            this.put("user_chat_unlock", (Object)userChatUnlock);
        }

    }

    public String getUserChatUnlock() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2421, new Class[0], String.class)?(String)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2421, new Class[0], String.class):this.getStringOrNull("user_chat_unlock");
    }

    /**
     * Passes true as the fallback to getBoolean, so if sb_notify_toggle was never written,
     * notifications count as on until setNotifyToggle(false) stores otherwise.
     */
    public boolean isNotifyToggle() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2426, new Class[0], Boolean.TYPE)?((Boolean)PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2426, new Class[0], Boolean.TYPE)).booleanValue():this.getBoolean("sb_notify_toggle", true);
    }
}
