/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints of the home tab, the
 * position upload, the beach user list with its filters, follows, the use of a privilege, the one-key
 * greeting, the city tree and the invite button. Answers take the names the app's entities read
 * (UserListEntity in MultiPageEntity, GreetInfoEntity, CityTreeEntity).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.garlavo.liudao.stubserver.StartEndpoints.distance;
import static com.garlavo.liudao.stubserver.StartEndpoints.flag;
import static com.garlavo.liudao.stubserver.StubServer.json;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("user.position/upposition", c -> {
            JsonObject me = c.me();
            me.addProperty("lng", c.dec("lng", 0));
            me.addProperty("lat", c.dec("lat", 0));
            if (c.str("city_id", null) != null) me.addProperty("city_id", c.str("city_id"));
            if (c.str("city_name", null) != null) me.addProperty("city_name", c.str("city_name"));
            return null;
        });
        s.on("sand.index/sandlist", c -> sandList(st, c, c.me()));
        s.on("personal.social/dofocus", c -> {
            JsonObject me = c.me();
            JsonPrimitive id = new JsonPrimitive(c.need("user_id"));
            if (!me.has("follows")) me.add("follows", new JsonArray());
            JsonArray follows = me.getAsJsonArray("follows");
            // type 1 follows, any other value unfollows
            if (c.num("type", 1) == 1) {
                if (!follows.contains(id)) follows.add(id);
            } else {
                follows.remove(id);
            }
            return null;
        });
        s.on("personal.privilege/consumeprivilege", c -> consume(st, c.me(), c.need("action"), c.str("business_id")));
        s.on("user.greet/greetlist", c -> {
            JsonObject me = c.me();
            return json("is_greet", me.has("greet_content") ? 1 : 0, "greet_content", me.get("greet_content"),
                    "greet_list", st.list("greets"));
        });
        s.on("user.greet/greetSet", c -> {
            c.me().addProperty("greet_content", c.need("greet_content"));
            return null;
        });
        s.on("common/getcitytree", c -> st.obj("city_tree"));
        s.on("app.config/clickInviteButton", c -> {
            JsonObject me = c.me();
            me.addProperty("invite_clicks", me.has("invite_clicks") ? me.get("invite_clicks").getAsInt() + 1 : 1);
            return st.obj("config");
        });
    }

    /**
     * The finished profiles of the asked sex, filtered (online, vip, city, keyword on city or name, users who
     * follow me) and sorted (1 by distance, 2 newest first, else as stored); distances are from the "fly"
     * point when one is given, else from the asked position, else from the user's last uploaded
     * one. visible_num is how many a user sees in full.
     */
    private static JsonObject sandList(Store st, Call c, JsonObject me) {
        JsonObject from = new JsonObject();
        double lng = c.dec("lng_fly", c.dec("lng", me.has("lng") ? me.get("lng").getAsDouble() : Double.NaN));
        double lat = c.dec("lat_fly", c.dec("lat", me.has("lat") ? me.get("lat").getAsDouble() : Double.NaN));
        if (!Double.isNaN(lng) && !Double.isNaN(lat)) {
            from.addProperty("lng", lng);
            from.addProperty("lat", lat);
        }
        int sex = c.num("sex", 0);
        String cityId = c.str("city_id", null);
        String search = c.str("search", null);
        JsonPrimitive myId = new JsonPrimitive(me.get("user_id").getAsString());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : st.users) {
            if (u == me || flag(u, "is_official") || !u.has("next_step") || u.get("next_step").getAsInt() != -1) continue;
            if (sex != 0 && u.get("sex").getAsInt() != sex) continue;
            if (c.num("online", 0) == 1 && !flag(u, "is_online")) continue;
            if (c.num("is_vip", 0) == 1 && !flag(u, "is_vip")) continue;
            if (cityId != null && !(u.has("city_id") && cityId.equals(u.get("city_id").getAsString()))) continue;
            if (search != null && !(str(u, "city_name").contains(search) || str(u, "nickname").contains(search))) continue;
            if (c.num("often_my_city", 0) == 1 && !(u.has("follows") && u.getAsJsonArray("follows").contains(myId))) continue;
            found.add(u);
        }
        int sort = c.num("sort", 0);
        if (sort == 1) {
            found.sort(Comparator.comparingDouble(u -> {
                double d = distance(from, u);
                return d < 0 ? Double.MAX_VALUE : d;
            }));
        } else if (sort == 2) {
            found.sort(Comparator.comparingInt((JsonObject u) -> u.get("user_id").getAsInt()).reversed());
        }
        JsonArray follows = me.has("follows") ? me.getAsJsonArray("follows") : new JsonArray();
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject u : found) items.add(listItem(st, u, distance(from, u), follows));
        JsonObject page = c.page(items);
        JsonObject limit = st.obj("privilege").getAsJsonObject("view_limit");
        page.getAsJsonObject("pager").add("visible_num", limit.get(flag(me, "is_vip") ? "vip" : "no_vip"));
        return page;
    }

    /** UserListEntity of a user. */
    static JsonObject listItem(Store st, JsonObject u, double distance, JsonArray follows) {
        String id = u.get("user_id").getAsString();
        String birth = str(u, "birth");
        JsonArray albums = u.has("albums") ? u.getAsJsonArray("albums") : new JsonArray();
        JsonArray shown = new JsonArray();
        for (int i = 0; i < Math.min(3, albums.size()); i++) {
            JsonObject a = albums.get(i).getAsJsonObject();
            shown.add(json("source_type", a.get("source_type"), "source_url", a.get("source_url"), "is_mask", 0));
        }
        return json("user_id", id, "headimg", u.get("headimg"), "head_auth", u.get("head_auth"),
                "album_auth", u.get("album_auth"), "wechat_auth", 0, "nickname", u.get("nickname"), "sex", u.get("sex"),
                "age", birth.length() >= 4 ? LocalDate.now().getYear() - Integer.parseInt(birth.substring(0, 4)) : 0,
                "year", birth.length() >= 4 ? birth.substring(0, 4) : "", "birth", birth,
                "job_name", StartEndpoints.jobName(st.list("jobs"), u), "is_online", flag(u, "is_online") ? 1 : 0,
                "active_status", "", "distance", distance, "height", str(u, "height"), "weight", str(u, "weight"),
                "city_name", u.get("city_name"), "album_num", albums.size(),
                "other_album_count", Math.max(0, albums.size() - shown.size()), "album_arr", shown,
                "has_video", u.get("has_video"), "is_vip", u.get("is_vip"), "is_blur", 0,
                "is_focus", follows.contains(new JsonPrimitive(id)) ? 1 : 0);
    }

    /**
     * Uses one privilege of the user's grade ("privilege_used", as privilegeInfo reads it); a switched city
     * stays unlocked three days, a viewed user is remembered.
     */
    private static Object consume(Store st, JsonObject me, String action, String businessId) {
        // An unlocked WeChat counts against the album unlocks, a re-watched auth video against the reviews.
        String kind = "wechat".equals(action) ? "album" : "review_auth_video".equals(action) ? "review" : action;
        JsonObject totals = st.obj("privilege").getAsJsonObject(flag(me, "is_vip") ? "vip" : "no_vip");
        if (!totals.has(kind)) throw new StubServer.Fail("参数错误: action");
        if (!me.has("privilege_used")) me.add("privilege_used", new JsonObject());
        JsonObject used = me.getAsJsonObject("privilege_used");
        if (!used.has(kind)) used.add(kind, json("cost", 0));
        JsonObject u = used.getAsJsonObject(kind);
        int cost = u.get("cost").getAsInt();
        if (cost >= totals.get(kind).getAsInt()) throw new StubServer.Fail("特权次数已用完");
        UserEndpoints.unlock(st, me, action, businessId);
        u.addProperty("cost", cost + 1);
        String list = "switch_city".equals(kind) ? "valid_switch_city" : "view_users";
        if (!u.has(list)) u.add(list, new JsonArray());
        u.getAsJsonArray(list).add("switch_city".equals(kind)
                ? json("city_id", businessId, "expire_time", System.currentTimeMillis() / 1000 + 3 * 24 * 3600)
                : new JsonPrimitive(String.valueOf(businessId)));
        return null;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
