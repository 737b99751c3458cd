// Stand-in for JVerification (JiGuang's one-key carrier sign-in, a vendor service not served by any registry): the entry
// point. No carrier is asked: sign-in is available, and it succeeds at once (code 6000) with a login token
// of this stand-in's making and the network operator's name, as for a user who confirms the number. As the
// carrier's token proves the phone's own number, this token carries the number the phone reports (the line
// number, after the last ':'); a phone that reports none gets no token (code 6001).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class JVerificationInterface {
    private static final int CODE_LOGIN_SUCCESS = 6000;
    private static final int CODE_TOKEN_FAILED = 6001;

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
        TelephonyManager telephony = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = telephony == null ? null : telephony.getNetworkOperatorName();
        String number = telephony == null ? null : telephony.getLine1Number();
        final boolean known = number != null && !number.isEmpty();
        final String token = known ? UUID.randomUUID().toString().replace("-", "") + ":" + number : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(known ? CODE_LOGIN_SUCCESS : CODE_TOKEN_FAILED, token, operator);
            }
        });
    }
}
