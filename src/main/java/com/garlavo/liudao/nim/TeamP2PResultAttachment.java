/*
 * Holds a team result status card with team id, status, action text and description. It converts
 * the card to and from JSON under the keys p2p_id, team_status_action, desc and team_status. The
 * layout matches the action card but has no action_type.
 */
package com.garlavo.liudao.nim;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态卡片
 */
public class TeamP2PResultAttachment extends CustomAttachment {

    private String statusAction; //状态变更提示
    private String statusDesc; //状态描述
    private int teamStatus; //团状态
    private String teamId; //团p2p_id

    public TeamP2PResultAttachment(int type) {
        super(type);
    }

    @Override
    public void parseData(JSONObject data) {
        // Absent keys give "" for the strings and 0 for team_status, so a missing key never throws
        // here.
        teamId = data.optString("p2p_id");
        statusAction = data.optString("team_status_action");
        statusDesc = data.optString("desc");
        teamStatus = data.optInt("team_status");
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        try {
            // A put with a null teamId, action text or description drops that key instead of
            // writing a JSON null.
            data.put("p2p_id", teamId);
            data.put("team_status_action", statusAction);
            data.put("desc", statusDesc);
            data.put("team_status", teamStatus);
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
}
