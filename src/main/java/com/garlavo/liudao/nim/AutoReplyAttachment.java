/*
 * Carries a welcome message as a custom chat attachment, holding content, hint and a private flag.
 * packData writes these under "content", "hint" and "is_private", and parseData reads the same
 * keys back. The two must stay in step for a message to round-trip through CustomAttachment.toJson
 * and CustomAttachParser.
 */
package com.garlavo.liudao.nim;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎信息自定义实体
 */
public class AutoReplyAttachment extends CustomAttachment {

    public static ChangeQuickRedirect changeQuickRedirect;
    private String hint;
    private String content;
    /**
     * An integer flag rather than a boolean; parseData sets it to 0 when "is_private" is missing.
     */
    private int isPrivate;

    public AutoReplyAttachment(int attachType) {
        super(attachType);
    }

    public String getContent() {
        return content;
    }

    public String getHint() {
        return hint;
    }

    public int getPrivate() {
        return isPrivate;
    }

    @Override
    public JSONObject packData() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2383, new Class[0], JSONObject.class);
        if (proxyResult.isSupported) {
            return (JSONObject) proxyResult.result;
        }
        JSONObject data = new JSONObject();
        try {
            // putOpt skips null values, so an unset content or hint is left out of the object
            // rather than written as JSON null.
            data.putOpt("content", content);
            data.putOpt("hint", hint);
            // put always writes the int, so "is_private" is present even at 0.
            data.put("is_private", isPrivate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 2382, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        // The opt getters return defaults instead of throwing on missing keys, so a partial
        // payload still parses.
        content = data.optString("content");
        hint = data.optString("hint");
        isPrivate = data.optInt("is_private");
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }
}
