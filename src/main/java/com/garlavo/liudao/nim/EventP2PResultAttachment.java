/*
 * Carries a status result for a point-to-point event as a custom chat attachment. packData writes
 * the id, status action, description and status code under fixed JSON keys, and parseData reads
 * those keys back. These are the action attachment's keys without action_type, and both methods
 * first let the Robust PatchProxy handle the call.
 */
package com.garlavo.liudao.nim;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EventP2PResultAttachment extends CustomAttachment {
    /**
     * Hook read by both PatchProxy.proxy calls in this class; it starts null.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * eventId
     */
    private String eventId;

    /**
     * 局邀约状态
     */
    private int eventStatus;

    /**
     * 状态动作 name
     */
    private String statusAction;

    /**
     * 状态变化描述
     */
    private String statusDesc;

    /**
     * Fields stay null or 0 until they are set or parsed.
     */
    public EventP2PResultAttachment(int type) {
        super(type);
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public String getStatusAction() {
        return statusAction;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    @Override
    public JSONObject packData() {
        // A patch that claims this method supplies the JSONObject, and the packing is skipped.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1953,
                new Class[0], JSONObject.class);
        if (proxyResult.isSupported) {
            return (JSONObject) proxyResult.result;
        }
        JSONObject data = new JSONObject();
        try {
            // A null string value makes put drop the key, so unset fields are absent rather than
            // JSON null.
            data.put("p2p_id", eventId);
            data.put("team_status_action", statusAction);
            data.put("desc", statusDesc);
            data.put("team_status", eventStatus);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1952,
                new Class[]{JSONObject.class}, void.class).isSupported) {
            return;
        }
        // Absent keys give "" and 0; a payload without team_status leaves eventStatus at 0.
        eventId = data.optString("p2p_id");
        statusAction = data.optString("team_status_action");
        statusDesc = data.optString("desc");
        eventStatus = data.optInt("team_status");
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setStatusAction(String statusAction) {
        this.statusAction = statusAction;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
