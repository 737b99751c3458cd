/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): its state, in memory, seeded from
 * the seed file. Users are JSON objects under the names the app's entities read; sessions, SMS codes and
 * orders are the server's own. Endpoints run one at a time on it (StubServer locks it).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    /** The seed as read; sections other than users are read and changed in place by the endpoints. */
    public final JsonObject seed;
    public final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    /** What an order's payment sets off (the areas' endpoints add theirs), as the payment notice reaches a server. */
    public final List<java.util.function.Consumer<JsonObject>> onPaid = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastOrder;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement user : seed.getAsJsonArray("users")) users.add(user.getAsJsonObject());
    }

    /** A list section of the seed, e.g. "banners". */
    public JsonArray list(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    /** An object section of the seed, e.g. "config". */
    public JsonObject obj(String name) {
        return seed.has(name) && seed.get(name).isJsonObject() ? seed.getAsJsonObject(name) : null;
    }

    public JsonObject user(int userId) {
        for (JsonObject u : users) if (u.get("user_id").getAsInt() == userId) return u;
        return null;
    }

    public JsonObject userByMobile(String mobile) {
        for (JsonObject u : users) if (u.has("mobile") && u.get("mobile").getAsString().equals(mobile)) return u;
        return null;
    }

    public JsonObject userByToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    /** A new account for a phone, at the first step of the profile (next_step 1, choosing the sex). */
    public JsonObject newUser(String mobile) {
        int id = 10000;
        for (JsonObject u : users) id = Math.max(id, u.get("user_id").getAsInt());
        JsonObject user = StubServer.json("user_id", id + 1, "mobile", mobile, "nickname", "", "sex", 0, "next_step", 1);
        users.add(user);
        return user;
    }

    /** Opens a session for the user: a token of the server's own making, which ends the user's earlier ones. */
    public String login(JsonObject user) {
        int id = user.get("user_id").getAsInt();
        sessions.values().removeIf(v -> v == id);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, id);
        user.addProperty("act_time", System.currentTimeMillis() / 1000);
        return token;
    }

    public String tokenOf(JsonObject user) {
        int id = user.get("user_id").getAsInt();
        for (Map.Entry<String, Integer> e : sessions.entrySet()) if (e.getValue() == id) return e.getKey();
        return null;
    }

    /** "Sends" a fresh six-digit code to the phone. */
    public String sendSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** True when the code is the one last sent to the phone; a code serves once. */
    public boolean useSmsCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }

    /** A new order, unpaid; only StubServer.markPaid (a test's call) pays it. */
    public JsonObject newOrder(JsonObject user, String kind, double amount) {
        JsonObject order = StubServer.json("order_no", String.format("S%08d", ++lastOrder), "user_id",
                user.get("user_id"), "kind", kind, "amount", amount, "paid", false);
        orders.put(order.get("order_no").getAsString(), order);
        return order;
    }

    public JsonObject order(String orderNo) {
        return orderNo == null ? null : orders.get(orderNo);
    }

    boolean markPaid(String orderNo) {
        JsonObject order = order(orderNo);
        if (order == null) return false;
        if (!order.get("paid").getAsBoolean()) {
            order.addProperty("paid", true);
            for (java.util.function.Consumer<JsonObject> c : onPaid) c.accept(order);
        }
        return true;
    }
}
