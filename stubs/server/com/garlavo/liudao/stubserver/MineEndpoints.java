/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints of the Mine tab and of
 * editing one's own profile: the own home (UserInfoEntity), profile edits, nickname check, avatar and
 * background, the label, job, style and background lists, one's impressions, feedback, and the fans, follow
 * and visitor lists (MultiPageEntity of UserListEntity; who follows whom as HomeEndpoints keeps it).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class MineEndpoints {
    /** modifyProfile's fields that are kept on the user as sent (when sent). */
    private static final String[] TEXT_FIELDS = {"nickname", "wechat", "birth", "degree", "sentence", "skin",
            "cup_size", "clothing_size", "qq_sn"};
    private static final String[] NUMBER_FIELDS = {"height", "weight", "job_id", "style_id", "shoe_size"};

    private MineEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("personal.home/myhome", c -> myHome(st, c.me()));
        // the burn-after-reading photos one has seen become viewable again, and their view count starts anew
        s.on("album.index/recoverreaddestroy", c -> {
            c.me().remove("destroy_read");
            c.me().addProperty("read_destroy_times", 0);
            return null;
        });
        // the last login time (seconds) of each of the comma-separated users; unknown ids are left out
        s.on("im.user/getactiveusers", c -> {
            JsonArray active = new JsonArray();
            for (String id : c.need("user_ids").split(",")) {
                JsonObject u = id.trim().matches("\\d+") ? st.user(Integer.parseInt(id.trim())) : null;
                if (u != null) active.add(json("user_id", id.trim(), "act_time", u.has("act_time") ? u.get("act_time").getAsLong() : 0));
            }
            return active;
        });
        s.on("user.user/modifyProfile", c -> {
            JsonObject me = c.me();
            for (String name : TEXT_FIELDS) if (c.str(name) != null) me.addProperty(name, c.str(name));
            for (String name : NUMBER_FIELDS) if (c.str(name) != null) me.addProperty(name, c.num(name, 0));
            if (c.str("appear_city") != null) me.add("appear_city_ids", ids(c.str("appear_city")));
            if (c.str("about_me") != null) me.add("label_ids", ids(c.str("about_me")));
            return null;
        });
        s.on("user.user/validnick", c -> {
            String nick = c.need("nickname");
            JsonObject me = c.me();
            for (JsonObject u : st.users) {
                if (u != me && u.has("nickname") && u.get("nickname").getAsString().equals(nick)) {
                    throw new StubServer.Fail("昵称已被使用");
                }
            }
            return null;
        });
        s.on("user.user/changehead", c -> {
            JsonObject me = c.me();
            // the app sends the uploaded object's key; the avatar is kept as the URL the app loads it from
            me.addProperty("headimg", PublishEndpoints.objectUrl(s, c.need("headimg")));
            me.addProperty("show_headimg", c.num("hide", 0) == 1 ? 0 : 1);
            return null;
        });
        s.on("common/getbgimgs", c -> {
            JsonObject me = c.me();
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("bg_imgs")) {
                JsonObject bg = e.getAsJsonObject();
                boolean using = me.has("bg_img") && bg.get("url").getAsString().equals(me.get("bg_img").getAsString());
                list.add(json("id", bg.get("id"), "url", bg.get("url"), "using", using ? 1 : 0));
            }
            return json("list", list);
        });
        s.on("user.user/changebgimg", c -> {
            int id = c.num("id", -1);
            for (JsonElement e : st.list("bg_imgs")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    c.me().add("bg_img", e.getAsJsonObject().get("url"));
                    return null;
                }
            }
            throw new StubServer.Fail("背景不存在");
        });
        s.on("common/getlabel", c -> json("list", st.list("labels")));
        s.on("common/getJobsList", c -> json("list", st.list("jobs")));
        s.on("common/getstylelist", c -> json("list", st.list("styles")));
        // The impressions others gave: label_id and how many gave it.
        s.on("personal.social/myimpression", c -> {
            JsonArray list = new JsonArray();
            JsonObject me = c.me();
            if (me.has("impressions")) {
                for (JsonElement e : me.getAsJsonArray("impressions")) {
                    JsonObject i = e.getAsJsonObject();
                    list.add(json("label_id", i.get("label_id"), "label", labelName(st, i.get("label_id").getAsInt()), "num", i.get("num")));
                }
            }
            return json("list", list);
        });
        s.on("app.feedback/feedback", c -> {
            if (!st.seed.has("feedback")) st.seed.add("feedback", new JsonArray());
            st.seed.getAsJsonArray("feedback").add(json("user_id", c.me().get("user_id"), "text", c.need("text"),
                    "contact", c.str("contact", ""), "images", c.str("images", "")));
            return null;
        });
        s.on("setting.pushsetting/changeswitch", c -> {
            JsonObject me = c.me();
            for (String name : new String[]{"mute", "interact", "income", "impression", "request", "system", "team", "ice"}) {
                if (c.str(name) != null) me.addProperty("push_" + name, c.num(name, 0));
            }
            return null;
        });
        s.on("personal.social/myfocus", c -> {
            JsonObject me = c.me();
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject u : st.users) if (follows(me, u)) list.add(item(st, me, u, c));
            return c.page(list);
        });
        s.on("personal.social/myFans", c -> {
            JsonObject me = c.me();
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject u : st.users) if (follows(u, me)) list.add(item(st, me, u, c));
            return c.page(list);
        });
        s.on("personal.social/myvisitor", c -> {
            JsonObject me = c.me();
            List<JsonElement> list = new ArrayList<>();
            if (me.has("visitors")) {
                for (JsonElement e : me.getAsJsonArray("visitors")) {
                    JsonObject v = e.getAsJsonObject();
                    JsonObject u = st.user(v.get("user_id").getAsInt());
                    if (u == null) continue;
                    JsonObject row = item(st, me, u, c);
                    row.add("date", v.get("date"));
                    list.add(row);
                }
            }
            // date_count: how many visits the row's day holds (the list's day headers show it).
            for (JsonElement row : list) {
                int count = 0;
                for (JsonElement other : list) if (other.getAsJsonObject().get("date").equals(row.getAsJsonObject().get("date"))) count++;
                row.getAsJsonObject().addProperty("date_count", count);
            }
            return c.page(list);
        });
    }

    /** Whether a follows b, by the ids HomeEndpoints' dofocus keeps under "follows". */
    static boolean follows(JsonObject a, JsonObject b) {
        return a != b && a.has("follows") && a.getAsJsonArray("follows").contains(new JsonPrimitive(b.get("user_id").getAsString()));
    }

    /** UserInfoEntity of the signed-in user. */
    static JsonObject myHome(Store st, JsonObject me) {
        JsonObject info = me.deepCopy();
        info.remove("password");
        info.addProperty("user_id", me.get("user_id").getAsString());
        info.addProperty("job_name", StartEndpoints.jobName(st.list("jobs"), me));
        info.addProperty("style", styleName(st, me));
        JsonArray aboutMe = new JsonArray();
        if (me.has("label_ids")) {
            for (JsonElement id : me.getAsJsonArray("label_ids")) {
                aboutMe.add(json("label_id", id, "label", labelName(st, id.getAsInt())));
            }
        }
        info.add("about_me", aboutMe);
        JsonArray appears = new JsonArray();
        if (me.has("appear_city_ids")) {
            for (JsonElement id : me.getAsJsonArray("appear_city_ids")) {
                appears.add(json("city_id", id, "city_name", cityName(st.obj("city_tree").getAsJsonArray("list"), id.getAsInt())));
            }
        }
        info.add("appears", appears);
        int fans = 0;
        for (JsonObject u : st.users) if (follows(u, me)) fans++;
        info.addProperty("focus_me", fans);
        info.addProperty("my_focus", me.has("follows") ? me.getAsJsonArray("follows").size() : 0);
        info.addProperty("visitors", me.has("visitors") ? me.getAsJsonArray("visitors").size() : 0);
        if (!info.has("show_headimg")) info.addProperty("show_headimg", 1);
        if (info.has("push_mute")) info.add("mute", info.get("push_mute"));
        return info;
    }

    /** A row of a user list (UserListEntity, as HomeEndpoints answers it), with the distance from the position the app sent. */
    private static JsonObject item(Store st, JsonObject me, JsonObject u, Call c) {
        JsonObject here = c.str("lat") != null && c.str("lng") != null
                ? json("lat", c.dec("lat", 0), "lng", c.dec("lng", 0)) : me;
        return HomeEndpoints.listItem(st, u, StartEndpoints.distance(here, u), me.has("follows") ? me.getAsJsonArray("follows") : new JsonArray());
    }

    private static JsonArray ids(String commaList) {
        JsonArray ids = new JsonArray();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) ids.add(new JsonPrimitive(Integer.parseInt(id.trim())));
        }
        return ids;
    }

    private static String labelName(Store st, int id) {
        for (JsonElement cate : st.list("labels")) {
            for (JsonElement l : cate.getAsJsonObject().getAsJsonArray("labels")) {
                if (l.getAsJsonObject().get("label_id").getAsInt() == id) return l.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private static String styleName(Store st, JsonObject me) {
        for (JsonElement e : st.list("styles")) {
            if (me.has("style_id") && e.getAsJsonObject().get("style_id").getAsInt() == me.get("style_id").getAsInt()) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    static String cityName(JsonArray cities, int id) {
        for (JsonElement e : cities) {
            JsonObject city = e.getAsJsonObject();
            if (city.get("id").getAsInt() == id) return city.get("name").getAsString();
            if (city.has("children")) {
                String name = cityName(city.getAsJsonArray("children"), id);
                if (!name.isEmpty()) return name;
            }
        }
        return "";
    }
}
