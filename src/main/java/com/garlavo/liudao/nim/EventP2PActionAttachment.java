/*
 * Carries an action taken on a point-to-point event as a custom chat attachment. packData writes
 * the five fields into a JSONObject, and parseData reads the same keys back, so the two key sets
 * must stay in step. Each of the two methods first lets the Robust PatchProxy handle the call.
 */
package com.garlavo.liudao.nim;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EventP2PActionAttachment extends CustomAttachment {
    /**
     * Hook read by both PatchProxy.proxy calls in this class; it starts null.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * eventId
     */
    private String eventId;

    /**
     * 动作来自什么角色
     */
    private int actionType;

    /**
     * 局邀约状态
     */
    private int eventStatus;

    /**
     * 事件本身的状态
     */
    private String statusAction;

    /**
     * 事件状态变化描述
     */
    private String statusDesc;

    /**
     * The type goes to CustomAttachment unchanged; all fields stay null or 0.
     */
    public EventP2PActionAttachment(int type) {
        super(type);
    }

    public int getActionType() {
        return actionType;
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
        // When a patch claims this method, its JSONObject is returned and the packing below is
        // skipped.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1949,
                new Class[0], JSONObject.class);
        if (proxyResult.isSupported) {
            return (JSONObject) proxyResult.result;
        }
        JSONObject data = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset strings produce no key at
            // all; a JSONException is only printed, and the partly filled object is still
            // returned.
            data.put("p2p_id", eventId);
            data.put("team_status_action", statusAction);
            data.put("desc", statusDesc);
            data.put("team_status", eventStatus);
            data.put("action_type", actionType);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1948,
                new Class[]{JSONObject.class}, void.class).isSupported) {
            return;
        }
        // Absent keys give "" and 0, so a null eventId that was packed and then parsed comes back
        // as "", not null.
        eventId = data.optString("p2p_id");
        statusAction = data.optString("team_status_action");
        statusDesc = data.optString("desc");
        eventStatus = data.optInt("team_status");
        actionType = data.optInt("action_type");
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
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
