/*
 * Receives JPush's callback for alias operation results, lets the base JPushMessageReceiver handle
 * it first, and then logs the message's toString at debug level.
 */
package com.garlavo.liudao.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class JPushTagAliasReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // When the redirect in changeQuickRedirect reports isSupported, both the super call and
        // the log are skipped.
        if (PatchProxy.proxy(new Object[]{context, jPushMessage}, this, changeQuickRedirect, false, 2504, new Class[]{Context.class, JPushMessage.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onAliasOperatorResult(context, jPushMessage);
        LogHelper.debug("极光推送别名操作结果>>>" + jPushMessage.toString());
    }
    public static ChangeQuickRedirect changeQuickRedirect;
}
