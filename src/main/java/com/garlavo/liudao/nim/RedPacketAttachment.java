/*
 * Carries a red packet's id, amount, remark and received state inside a custom message. It
 * converts them to and from a flat JSON object. parseData reads the same keys that packData
 * writes, and the setters change fields before the next pack.
 */
package com.garlavo.liudao.nim;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息
 */
public class RedPacketAttachment extends CustomAttachment {
    private String redPacketId;
    private double money;
    private String remark;
    private boolean isReceived;
    private long receivedTime;

    public RedPacketAttachment(int type) {
        super(type);
    }

    @Override
    public void parseData(JSONObject data) {
        // The opt getters do not throw when a key is absent: a missing string comes back as "", a
        // missing boolean or long as false or 0, and a missing money as NaN.
        redPacketId = data.optString("redpacket_id");
        money = data.optDouble("money");
        remark = data.optString("remark");
        isReceived = data.optBoolean("received");
        receivedTime = data.optLong("received_time");

    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();

        try {
            // putOpt skips a null value, so an id or remark left null by a setter is left out;
            // after parseData they are at least "". Keys go in one by one, so if a put throws, the
            // keys already added stay and the rest are dropped. For example, a NaN money (the
            // result of a missing "money") makes put throw, and the returned object holds only
            // redpacket_id.
            data.putOpt("redpacket_id", this.redPacketId);
            data.put("money", this.money);
            data.putOpt("remark", this.remark);
            data.put("received", isReceived);
            data.put("received_time", receivedTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public boolean isReceived() {
        return isReceived;
    }
    public double getMoney() {
        return money;
    }
    public String getRedPacketId() {
        return redPacketId;
    }
    public String getRemark() {
        return remark;
    }
    public long getReceivedTime() {
        return receivedTime;
    }
    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }
    public void setReceived(boolean received) {
        isReceived = received;
    }
    public void setMoney(double money) {
        this.money = money;
    }
    public void setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
