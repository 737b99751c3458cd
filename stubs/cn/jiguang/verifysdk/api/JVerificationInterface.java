// Stand-in for JVerification (JiGuang's one-key carrier sign-in, a vendor service not served by any registry): the entry
// point. No carrier is asked: sign-in is available, and it succeeds at once (code 6000) with a login token
// of this stand-in's making and the network operator's name, as for a user who confirms the number.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class JVerificationInterface {
    private static final int CODE_LOGIN_SUCCESS = 6000;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return true;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portraitConfig, JVerifyUIConfig landscapeConfig) {
    }

    public static void loginAuth(Context context, final VerifyListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = telephony == null ? null : telephony.getNetworkOperatorName();
        final String token = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_LOGIN_SUCCESS, token, operator);
            }
        });
    }
}
