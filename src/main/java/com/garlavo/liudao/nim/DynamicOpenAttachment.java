/*
 * Describes an opened feed post shared into chat: source type, show type, thumbnail URL, post id,
 * post text and username. packData and parseData use the same six snake_case keys. A value written
 * by one is therefore read back by the other when the message passes through CustomAttachParser.
 * The getters and setters only expose the fields.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开的朋友圈动态信息
 */
public class DynamicOpenAttachment extends CustomAttachment {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Int codes whose meanings are not defined here; missing keys parse to 0.
     */
    private int sourceType;
    private String thumbUrl;
    private int showType;
    private String dynamicId;
    private String dynamicContent;
    private String username;

    public DynamicOpenAttachment(int attachType) {
        super(attachType);
    }

    public String getDynamicContent() {
        return dynamicContent;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public int getShowType() {
        return showType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public JSONObject packData() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2415, new Class[0], JSONObject.class);
        if (proxyResult.isSupported) {
            return (JSONObject) proxyResult.result;
        }
        JSONObject data = new JSONObject();
        try {
            // putOpt boxes the int fields, so source_type and show_type are always written, even
            // at 0, while null strings are dropped.
            data.putOpt("source_type", sourceType);
            data.putOpt("thumb_url", thumbUrl);
            data.putOpt("show_type", showType);
            data.putOpt("dynamic_id", dynamicId);
            data.putOpt("dynamic_content", dynamicContent);
            data.putOpt("username", username);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 2414, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        // Missing or non-numeric values fall back to defaults instead of throwing, so parsing
        // never aborts partway.
        sourceType = data.optInt("source_type");
        thumbUrl = data.optString("thumb_url");
        showType = data.optInt("show_type");
        // dynamic_id is read as a string, so a numeric id in the payload comes back as its text
        // form.
        dynamicId = data.optString("dynamic_id");
        dynamicContent = data.optString("dynamic_content");
        username = data.optString("username");
    }

    public void setDynamicContent(String dynamicContent) {
        this.dynamicContent = dynamicContent;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
