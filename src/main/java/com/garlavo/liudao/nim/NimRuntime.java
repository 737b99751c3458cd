/*
 * Keeps the app Context and current account in static fields: IMManager.init sets the context,
 * buildLoginInfo sets the account, and clearAccount resets it to null.
 */
package com.garlavo.liudao.nim;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * 应用运行时环境配置
 * 存取Context及当前云信账号
 */
public class NimRuntime {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static Context appContext;
    private static String account;

    public static void appContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAccount(String account) {
        NimRuntime.account = account;
    }

    public static void clearAccount() {
        account = null;
    }
}
