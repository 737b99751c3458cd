// Stand-in for the OpenInstall SDK (install attribution, a vendor service not served by any registry): the entry
// point. No attribution server is asked: a wake-up answers with the parameters of the link that opened the
// app (the "channelCode" parameter as its channel, all of them as JSON data), and an install query answers
// with the parameters of the last such link, or empty data when the app was not opened from one.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstall {
    private static final String CHANNEL_PARAMETER = "channelCode";
    private static Configuration configuration;
    private static AppData lastLinkData;

    public static void init(Context context) {
        init(context, new Configuration.Builder().build());
    }

    public static void init(Context context, Configuration config) {
        configuration = config;
    }

    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || adapter == null || uri.isOpaque()) {
            return false;
        }
        JSONObject data = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            return false;
        }
        lastLinkData = new AppData(uri.getQueryParameter(CHANNEL_PARAMETER), data.toString());
        adapter.onWakeUp(lastLinkData);
        return true;
    }

    public static void getInstall(AppInstallListener listener) {
        listener.onInstallFinish(lastLinkData != null ? lastLinkData : new AppData("", ""), null);
    }
}
