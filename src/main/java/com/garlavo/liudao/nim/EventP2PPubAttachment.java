/*
 * Carries a published point-to-point event as a custom chat attachment, with its theme, date,
 * city, gift settings and status. packData maps the nine fields to JSON keys and parseData reads
 * the same keys back, so a key renamed in one method must be renamed in the other. Each of the two
 * methods first lets the Robust PatchProxy handle the call.
 */
package com.garlavo.liudao.nim;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EventP2PPubAttachment extends CustomAttachment {
    /**
     * Hook read by both PatchProxy.proxy calls below; it starts null.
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
     * 局主题
     */
    private String eventTheme;

    /**
     * 局动作 name
     */
    private String statusAction;

    /**
     * 局日期
     */
    private String eventDate;

    /**
     * 局城市
     */
    private String eventCity;

    /**
     * 礼物数量
     */
    private int giftAmount;

    /**
     * 礼物价格
     */
    private int giftPrice;

    /**
     * 是否显示礼物
     */
    private boolean giftShow;

    /**
     * Only the attachment type is set here; all nine fields start as null, 0 or false.
     */
    public EventP2PPubAttachment(int type) {
        super(type);
    }

    public String getEventCity() {
        return eventCity;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventId() {
        return eventId;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public String getEventTheme() {
        return eventTheme;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public String getStatusAction() {
        return statusAction;
    }

    public boolean isGiftShow() {
        return giftShow;
    }

    @Override
    public JSONObject packData() {
        // When a patch claims this method, its JSONObject is returned and none of the puts below
        // run.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1951,
                new Class[0], JSONObject.class);
        if (proxyResult.isSupported) {
            return (JSONObject) proxyResult.result;
        }
        JSONObject data = new JSONObject();
        try {
            // put drops a key whose value is null, so an unset id, theme, date, city or
            // statusAction is simply missing from the JSON.
            data.put("p2p_id", eventId);
            data.put("theme", eventTheme);
            data.put("date_time", eventDate);
            data.put("city_name", eventCity);
            data.put("gift_num", giftAmount);
            data.put("gift_price", giftPrice);
            // giftShow goes out as a JSON boolean, and both gift ints are written exactly as
            // given, including 0 or negative values.
            data.put("gift_show", giftShow);
            data.put("team_status_action", statusAction);
            data.put("team_status", eventStatus);
        } catch (JSONException e) {
            // The JSONException is only printed, and the object built so far is still returned.
            ThrowableExtension.printStackTrace(e);
        }
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1950,
                new Class[]{JSONObject.class}, void.class).isSupported) {
            return;
        }
        // A missing string key yields "", so a null theme that was packed comes back as "" rather
        // than null.
        eventId = data.optString("p2p_id");
        eventTheme = data.optString("theme");
        eventDate = data.optString("date_time");
        eventCity = data.optString("city_name");
        // Missing ints give 0 and a missing gift_show gives false, the same values a fresh
        // instance holds.
        giftAmount = data.optInt("gift_num");
        giftPrice = data.optInt("gift_price");
        giftShow = data.optBoolean("gift_show");
        statusAction = data.optString("team_status_action");
        eventStatus = data.optInt("team_status");
    }

    public void setEventCity(String eventCity) {
        this.eventCity = eventCity;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventTheme(String eventTheme) {
        this.eventTheme = eventTheme;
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

    public void setStatusAction(String statusAction) {
        this.statusAction = statusAction;
    }
}
