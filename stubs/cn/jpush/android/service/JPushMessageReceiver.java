// Stand-in for JPush (JiGuang's push service, not served by any registry): the app's
// receiver of operation answers. JPushInterface sends them as a broadcast to the app's own package.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_OPERATION_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_OPERATION_RESULT.equals(intent.getAction())) {
            onAliasOperatorResult(context,
                    new JPushMessage(intent.getIntExtra(EXTRA_SEQUENCE, 0), intent.getStringExtra(EXTRA_ALIAS), 0));
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }
}
