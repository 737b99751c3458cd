/*
 * Holds a published-team card: team id, theme, date and city text, gift count, price and show
 * flag, and team status with its action text. parseData reads nine keys and packData writes the
 * same nine back. Fields changed through the setters reach the JSON only when packData is next
 * called.
 */
package com.garlavo.liudao.nim;

import org.json.JSONException;
import org.json.JSONObject;

//发布团的卡片
public class TeamP2PPubAttachment extends CustomAttachment {
    /**
     * Whether gift details are shown; false when gift_show is absent.
     */
    private boolean giftShow;
    private String statusAction; //状态变更提示
    private int teamStatus; //团状态
    private String teamId; //团p2p_id
    /**
     * Gift count and unit price, read as ints from gift_num and gift_price; 0 when absent.
     */
    private int giftAmount;
    private int giftPrice;
    private String teamTheme;
    /**
     * Kept as the raw date_time string, with no parsing or formatting here.
     */
    private String teamDate;
    private String teamCity;

    public TeamP2PPubAttachment(int type) {
        super(type);
    }

    @Override
    public void parseData(JSONObject data) {
            // Each opt read tolerates a missing key: strings become "", ints 0 and gift_show
            // false, so an empty object yields an all-default card.
            teamId = data.optString("p2p_id");
            teamTheme = data.optString("theme");
            teamDate = data.optString("date_time");
            teamCity = data.optString("city_name");
            giftAmount = data.optInt("gift_num");
            giftPrice = data.optInt("gift_price");
            giftShow = data.optBoolean("gift_show");
            statusAction = data.optString("team_status_action");
            teamStatus = data.optInt("team_status");
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        try {
            // A null string passed to put removes its key rather than storing null, while the ints
            // and the boolean are always written. If a put throws partway, only the keys put
            // before it remain.
            data.put("p2p_id", teamId);
            data.put("theme", teamTheme);
            data.put("date_time", teamDate);
            data.put("city_name", teamCity);
            data.put("gift_num", giftAmount);
            data.put("gift_price", giftPrice);
            data.put("gift_show", giftShow);
            data.put("team_status_action", statusAction);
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

    public String getTeamId() {
        return teamId;
    }

    public void setTeamStatus(int teamStatus) {
        this.teamStatus = teamStatus;
    }

    public void setStatusAction(String statusAction) {
        this.statusAction = statusAction;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public String getTeamDate() {
        return teamDate;
    }

    public String getTeamTheme() {
        return teamTheme;
    }

    public String getTeamCity() {
        return teamCity;
    }

    public boolean isGiftShow() {
        return giftShow;
    }

    public void setGiftAmount(int giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public void setGiftShow(boolean giftShow) {
        this.giftShow = giftShow;
    }

    public void setTeamCity(String teamCity) {
        this.teamCity = teamCity;
    }

    public void setTeamDate(String teamDate) {
        this.teamDate = teamDate;
    }

    public void setTeamTheme(String teamTheme) {
        this.teamTheme = teamTheme;
    }
}
