package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a location attachment.
 */
public class LocationAttachment implements MsgAttachment {
    private double latitude;
    private double longitude;
    private String address;

    public LocationAttachment() {
    }

    public LocationAttachment(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", latitude);
            json.put("lng", longitude);
            json.put("title", address);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Fills this attachment from JSON that toJson wrote. */
    public void fromJson(String attach) {
        try {
            JSONObject json = new JSONObject(attach);
            latitude = json.optDouble("lat");
            longitude = json.optDouble("lng");
            address = json.optString("title", null);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
