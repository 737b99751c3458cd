/*
 * Handles broadcasts from the JPush SDK by switching on the intent action. Registration IDs,
 * custom messages and rich-push callbacks are only logged. A received notification also posts an
 * unread-count refresh event on RxBus, and an opened notification launches MainActivity with the
 * notification's "link" value. Connection changes are logged at info level, and any other action
 * falls through to a debug log.
 */
package com.garlavo.liudao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.garlavo.liudao.base.RxBus;
import com.garlavo.liudao.ui.MainActivity;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONObject;

public class JPushCommonReceiver extends BroadcastReceiver {
    /**
     * Redirect hook passed to PatchProxy.proxy at the top of onReceive; when the proxy result
     * reports isSupported, the method returns before running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 2503, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null action is turned into an empty string because switching on a null String throws
        // NullPointerException; "" matches no case and reaches the default log.
        String action = intent.getAction();
        if (action == null) {
            action = "";
        }
        switch (action) {
            case JPushInterface.ACTION_REGISTRATION_ID:
                //接收Registration Id消息
                String regId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
                LogHelper.debug("[MyReceiver] 接收注册id : " + regId);
                break;
            case JPushInterface.ACTION_MESSAGE_RECEIVED: {
                //接收自定义消息
                String string = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
                LogHelper.debug("[MyReceiver] 接收到推送下来的自定义消息: " + string);
                break;
            }
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED: {
                //接收推送通知
                int notifactionId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
                LogHelper.debug("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                // Posts a bare string event; any refresh that follows depends entirely on RxBus
                // subscribers of that string, and nothing else is done here for a received
                // notification.
                RxBus.getInstance().post("refresh_msg_unread_count");
                break;
            }
            case JPushInterface.ACTION_NOTIFICATION_OPENED: {
                //点击通知启动应用程序
                String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
                LogHelper.debug("[MyReceiver] 用户点击打开了通知: " + extra);
                try {
                    // If EXTRA_EXTRA is missing or is not a JSON object, this constructor throws,
                    // the catch prints it and no activity is started; a JSON object without "link"
                    // gives an empty string through optString, and MainActivity still starts.
                    JSONObject json = new JSONObject(extra);
                    String link = json.optString("link");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                    // Activity, and starting an activity from such a context without a new task is
                    // rejected by the platform.
                    Intent activityfIntent = new Intent(context, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("link", link);
                    context.startActivity(activityfIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case JPushInterface.ACTION_RICHPUSH_CALLBACK:
                //富媒体推送回调
                String richPushCallback = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
                LogHelper.debug("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + richPushCallback);
                break;
            case JPushInterface.ACTION_CONNECTION_CHANGE: {
                //长连接状态
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogHelper.info("[MyReceiver] 推送连接状态 " + (connected ? "已连接" : "未连接"));
                break;
            }
            default:
                LogHelper.debug("[MyReceiver] 未定义推送 - " + intent.getAction());
                break;
        }
    }
}
