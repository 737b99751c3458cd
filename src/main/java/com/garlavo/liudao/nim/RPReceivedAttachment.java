/*
 * Notice that a red packet was claimed, carrying only a username. packData writes it under
 * "username" and parseData reads that key back, forming the body CustomAttachParser wraps with
 * type code 3.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包已领取的消息
 */
public class RPReceivedAttachment extends CustomAttachment {

    public static ChangeQuickRedirect changeQuickRedirect;
    private String username;

    public RPReceivedAttachment(int attachType) {
        super(attachType);
    }

    public String getUsername() {
        return username;
    }

    @Override
    public JSONObject packData() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2482, new Class[0], JSONObject.class);
        if (proxyResult.isSupported) {
            return (JSONObject) proxyResult.result;
        }
        JSONObject data = new JSONObject();
        try {
            // putOpt drops a null username, so an unset name produces an empty data object.
            data.putOpt("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 2481, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        // A missing key does not throw; optString supplies a default instead.
        username = data.optString("username");
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
