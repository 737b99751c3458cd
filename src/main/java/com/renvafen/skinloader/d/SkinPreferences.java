/*
 * Process-wide SharedPreferences wrapper for skin settings, built on SpHelper over a store named
 * "cn_demo_skin_pref". getInstance creates the instance lazily on first use and returns the same
 * object afterwards.
 */
package com.renvafen.skinloader.d;

import android.content.Context;
import android.preference.PreferenceManager;

import com.renvafen.utils.SpHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * SharedPreferences的二次封装
 */

public class SkinPreferences extends SpHelper {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static SkinPreferences instance;

    /**
     * 获取默认的工具类实例
     */
    public static SkinPreferences getInstance(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 9685, new Class[]{Context.class}, SkinPreferences.class)) {
            return (SkinPreferences) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 9685, new Class[]{Context.class}, SkinPreferences.class);
        }
        // Locking on PreferenceManager.class stops two threads from each creating an instance on
        // first use.
        synchronized (PreferenceManager.class) {
            if (instance == null) {
                // Passes the application context rather than the caller's, because the instance
                // outlives any single Activity.
                instance = new SkinPreferences(context.getApplicationContext(), "cn_demo_skin_pref");
            }
        }
        return instance;
    }

    public SkinPreferences(Context context, String name) {
        super(context, name);
    }
}
