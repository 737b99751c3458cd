/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): one request as an endpoint reads it,
 * its query and form fields, its headers and the user its token header names.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.List;
import java.util.Map;

public final class Call {
    public final StubServer server;
    public final Store store;
    private final Map<String, String> params;
    private final Headers headers;

    Call(StubServer server, Map<String, String> params, Headers headers) {
        this.server = server;
        this.store = server.store;
        this.params = params;
        this.headers = headers;
    }

    /** A field as sent, or null when the app left it out. */
    public String str(String name) {
        return params.get(name);
    }

    public String str(String name, String absent) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? absent : v;
    }

    /** A whole-number field; absent or empty gives the default, anything else unreadable fails. */
    public int num(String name, int absent) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return absent;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("参数错误: " + name);
        }
    }

    public double dec(String name, double absent) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return absent;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("参数错误: " + name);
        }
    }

    /** A field the endpoint cannot do without. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) throw new StubServer.Fail("参数错误: " + name);
        return v.trim();
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The app version from the User-Agent SignInterceptor sends ("name/version/(...)"), or null. */
    public String appVersion() {
        String ua = header("User-Agent");
        String[] parts = ua == null ? new String[0] : ua.split("/");
        return parts.length > 1 ? parts[1] : null;
    }

    /** The user the token header names, or null. */
    public JsonObject user() {
        return store.userByToken(header("token"));
    }

    /** The user the token header names; without one the session has ended (code 101, the app logs out). */
    public JsonObject me() {
        JsonObject user = user();
        if (user == null) throw new StubServer.Fail("101", "登录已失效，请重新登录");
        // While the staff audit the user's channel ("channel_audit": is_examine_data, channel_examine, img_android_*,
        // msg), every answer is code 305 with that state and the audit page's images (the seed's, files/ of
        // WebEndpoints); the audit form itself comes through user().
        if (user.has("channel_audit")) {
            JsonObject audit = user.getAsJsonObject("channel_audit").deepCopy();
            JsonObject images = store.obj("channel_audit");
            for (String k : images.keySet()) {
                audit.addProperty(k, WebEndpoints.fileUrl(server, images.get(k).getAsString()));
            }
            throw new StubServer.Fail("305", audit.has("msg") ? audit.get("msg").getAsString() : "", audit);
        }
        return user;
    }

    /**
     * One page of a list as MultiPageEntity reads it ({pager, list}), by the page and page_size fields
     * (page from 1).
     */
    public JsonObject page(List<? extends JsonElement> all) {
        int page = Math.max(1, num("page", 1));
        int size = Math.max(1, num("page_size", 20));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        return StubServer.json("pager", StubServer.json("page", page, "page_size", size, "count", all.size(),
                "total_page", (all.size() + size - 1) / size), "list", list);
    }
}
