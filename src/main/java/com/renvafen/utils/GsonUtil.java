/*
 * Lazily creates one shared Gson instance under the class lock and hands it out through two
 * getters that return the same object.
 */
package com.renvafen.utils;

import com.google.gson.Gson;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class GsonUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static Gson gson;

    public static Gson getGson() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 9878, new Class[0], Gson.class);
        if (result.isSupported) {
            return (Gson) result.result;
        } else {
            // The null check runs while holding the class lock, so concurrent first calls create
            // only one Gson; every later call still takes the lock.
            synchronized (GsonUtil.class){
                if (gson == null) {
                    gson = new Gson();
                }
                return gson;
            }
        }
    }

    public static Gson getInstance() {
        return getGson();
    }
}
