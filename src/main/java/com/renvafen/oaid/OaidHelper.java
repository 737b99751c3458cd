/*
 * Picks an OAID source from the device maker, asks it for the identifier, and passes the result to
 * a callback. init supplies a callback that stores a successful value in private shared
 * preferences under "oaid". getCachedOaid reads that value back. Until a success has been stored,
 * getCachedOaid returns the empty string.
 */
package com.renvafen.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvafen.oaid.impl.Asus;
import com.renvafen.oaid.impl.Huawei;
import com.renvafen.oaid.impl.Lenovo;
import com.renvafen.oaid.impl.Meizu;
import com.renvafen.oaid.impl.Nubia;
import com.renvafen.oaid.impl.Oppo;
import com.renvafen.oaid.impl.Samsung;
import com.renvafen.oaid.impl.Vivo;
import com.renvafen.oaid.impl.Xiaomi;
import com.renvafen.oaid.impl.Zte;

public class OaidHelper {

    /**
     * 请求oaid并缓存
     */
    public static void init(final Context context) {
        // On failure only a log entry is written, so any value cached by an earlier success stays.
        requestOaid(context, new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                // The preference file name and key must match those read in getCachedOaid, or the
                // cached value is never found.
                SharedPreferences sp = context.getSharedPreferences("cn_example_oaid_pref", Context.MODE_PRIVATE);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                sp.edit()
                        .putString("oaid", oaid)
                        .apply();

                OaidLog.logInfo("success: " + oaid);
            }

            @Override
            public void onFailure(String error) {
                OaidLog.logError("failure: " + error);
            }
        });
    }

    /**
     * 请求oaid
     */
    public static void requestOaid(Context context, final OaidCallback callback) {
        // The first matching maker wins, and several makers share one source class; an
        // unrecognised maker leaves source null.
        OaidSource source = null;

        if (DeviceUtils.isHuawei()) {
            source = new Huawei(context);
        } else if (DeviceUtils.isXiaomi() || DeviceUtils.isBlackshark()) {
            source = new Xiaomi(context);
        } else if (DeviceUtils.isOppo() || DeviceUtils.isOneplus()) {
            source = new Oppo(context);
        } else if (DeviceUtils.isVivo()) {
            source = new Vivo(context);
        } else if (DeviceUtils.isMeizu()) {
            source = new Meizu(context);
        } else if (DeviceUtils.isLenovo() || DeviceUtils.isMotorola()) {
            source = new Lenovo(context);
        } else if (DeviceUtils.isNubia()) {
            source = new Nubia(context);
        } else if (DeviceUtils.isZte() || DeviceUtils.isFreemeos()) {
            source = new Zte(context);
        } else if (DeviceUtils.isSamsung()) {
            source = new Samsung(context);
        } else if (DeviceUtils.isAsus()) {
            source = new Asus(context);
        }

        // Unknown or unsupported devices get onFailure right away on the calling thread; otherwise
        // the chosen source decides when the callback runs.
        if (source != null && source.isSupported()) {
            source.getOaid(callback);
        } else {
            callback.onFailure("Unsupported devices");
        }
    }

    /**
     * 获取缓存的oaid
     */
    public static String getCachedOaid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cn_example_oaid_pref", Context.MODE_PRIVATE);
        // Returns the empty string when nothing has been cached yet.
        return sp.getString("oaid", "");
    }
}
