/*
 * Holds a team status card with team id, status, status action text, description and action type
 * for a custom message. It converts the card to and from JSON under the keys p2p_id,
 * team_status_action, desc, team_status and action_type. parseData and packData use matching keys,
 * so a parsed card packs back to an equivalent object.
 */
package com.garlavo.liudao.nim;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态卡片
 */
public class TeamP2PActionAttachment extends CustomAttachment {

    private String statusAction; //状态变更提示
    private String statusDesc; //状态描述
    private int teamStatus; //团状态
    private int actionType;
    private String teamId; //团p2p_id

    public TeamP2PActionAttachment(int type) {
        super(type);
    }

    @Override
    public void parseData(JSONObject data) {
        // Missing strings become "" and missing ints 0, so no field is null right after parsing.
        teamId = data.optString("p2p_id");
        statusAction = data.optString("team_status_action");
        statusDesc = data.optString("desc");
        teamStatus = data.optInt("team_status");
        actionType = data.optInt("action_type");
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        try {
            // A plain put with a null value removes the key instead of storing null, so a null
            // passed to a setter leaves that key out of the packed object.
            data.put("p2p_id", teamId);
            data.put("team_status_action", statusAction);
            data.put("desc", statusDesc);
            data.put("team_status", teamStatus);
            data.put("action_type", actionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public int getTeamStatus() {
        return teamStatus;
    }

    public String getStatusAction() {
        return statusAction;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getTeamId() {
        return teamId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setTeamStatus(int teamStatus) {
        this.teamStatus = teamStatus;
    }

    public void setStatusAction(String statusAction) {
        this.statusAction = statusAction;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
