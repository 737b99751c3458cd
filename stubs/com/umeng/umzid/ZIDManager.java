// Stand-in for Umeng's companion library umeng-asms (com.umeng.umzid; no registry serves it), which the
// served Umeng common SDK looks for at start and calls by reflection: getInstance, init, getZID and
// getSDKVersion. The ZID, the device id that library keeps, is made once per install here and kept in the
// app's preferences; there is no Umeng server to register it with.
package com.umeng.umzid;

import android.content.Context;

import java.util.UUID;

public class ZIDManager {
    private static final String PREFS = "umzid_stand_in";
    private static final ZIDManager INSTANCE = new ZIDManager();

    public static ZIDManager getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike umeng-asms, this init ignores the app key and the callback; it only reads or makes
     * the stored id.
     */
    public void init(Context context, String appKey, IZIDCompletionCallback callback) {
        getZID(context);
    }

    public synchronized String getZID(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String zid = prefs.getString("zid", null);
        if (zid == null) {
            zid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("zid", zid).apply();
        }
        return zid;
    }

    public String getSDKVersion() {
        return "1.2.0";
    }
}
