/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): another user's home page
 * (UserHomeEntity, with the user's newest dynamics, ice-breaks and teams and the auth video as the viewer has
 * watched it), the home-page part of a user's access (UserAccessEntity, added to what
 * personal.access/getaccess answers), requests to see a hidden home page, head image or album or to
 * exchange WeChat, the 360-album float being seen, the impression-review prompt, a media view, and a
 * user's album list (with likes kept on each item as "praised_by"), an album item's detail, and the owner's
 * own items added, described, sorted, made the cover or the red-packet item, deleted, made burn-after-reading or
 * moved to a 360 album (a 360 show keeps its cover's album_id as "cover").
 * What the owner hides or charges for is what the privacy settings keep on the user (SettingEndpoints):
 * show_homepage, show_headimg, show_album_1..4 (0 private, 1 public, 2 paid) and album_1_pay..album_4_pay.
 * A user's "home" object holds the shows (the 360 albums "2".."4").
 * What a viewer has unlocked with a privilege, or been granted by the owner, is kept on the owner: "unlocked"
 * maps a viewer to the unlocked parts (album_1.., wechat, chat, homepage, head). A user's "video" is a file
 * the stand-in serves (files/...), shown in the square when "video_public" is 1 (the default).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

import static com.garlavo.liudao.stubserver.StartEndpoints.flag;
import static com.garlavo.liudao.stubserver.StubServer.json;

final class UserEndpoints {
    private UserEndpoints() {
    }

    private static final String[] SHOW_NAMES = {null, "相册", "姿态", "行头", "才艺"};
    /** How many of a user's newest dynamics, ice-breaks and teams the home page answers. */
    private static final int HOME_ITEMS = 3;

    static void register(StubServer s) {
        Store st = s.store;
        s.on("personal.home/homepage", c -> {
            JsonObject me = c.me();
            JsonObject u = target(st, c);
            String myId = me.get("user_id").getAsString();
            String birth = str(u, "birth");
            JsonArray follows = me.has("follows") ? me.getAsJsonArray("follows") : new JsonArray();
            JsonObject user = json("nickname", u.get("nickname"), "sex", u.get("sex"), "headimg", u.get("headimg"),
                    "headimg_big", u.get("headimg"), "headimg_original", u.get("headimg"), "bg_img", u.get("bg_img"),
                    "head_auth", u.get("head_auth"), "album_auth", u.get("album_auth"), "video_auth", u.get("has_video"),
                    "video", WebEndpoints.fileUrl(s, str(u, "video")), "video_cover", u.get("video_cover"),
                    // the view-once auth video as this viewer has watched it (a view reported with doview type 3)
                    "video_status", list(me, "viewed_media").contains(json("media_ids", u.get("user_id").getAsString(), "type", 3)) ? 1 : 0,
                    "show_headimg", num(u, "show_headimg", 1), "is_vip", u.get("is_vip"),
                    "age", birth.length() >= 4 ? LocalDate.now().getYear() - Integer.parseInt(birth.substring(0, 4)) : 0,
                    "year", birth.length() >= 4 ? birth.substring(0, 4) : "", "job_name", StartEndpoints.jobName(st.list("jobs"), u),
                    "height", str(u, "height"), "weight", str(u, "weight"), "cup_size", str(u, "cup_size"), "city", u.get("city_name"),
                    "distance", -1, "sentence", u.get("sentence"), "wechat", u.get("wechat"), "qq_sn", u.get("qq_sn"),
                    "is_focus", follows.contains(new JsonPrimitive(u.get("user_id").getAsString())) ? 1 : 0);
            JsonObject album = new JsonObject();
            // each album's access for this viewer, as getaccess answers it
            JsonObject access = new JsonObject();
            homeAccess(me, u, access);
            album.add("album_1", albumInfo(1, u.has("albums") ? u.getAsJsonArray("albums") : new JsonArray(), access));
            JsonObject shows = home(u).has("shows") ? home(u).getAsJsonObject("shows") : new JsonObject();
            for (int i = 2; i <= 4; i++) {
                if (shows.has(String.valueOf(i))) {
                    album.add("album_" + i, albumInfo(i, shows.getAsJsonObject(String.valueOf(i)).getAsJsonArray("content"), access));
                }
            }
            // The user's newest public items as the home's rows read them: dynamics and ice-breaks not posted
            // anonymously (a break paid and under way), open teams with what the publisher wrote (info_desc).
            String id = u.get("user_id").getAsString();
            long now = System.currentTimeMillis() / 1000;
            JsonArray bubbles = newest(DynamicEndpoints.list(st, "bubbles"), b -> id.equals(str(b, "user_id")) && num(b, "anonymous", 0) == 0,
                    b -> DynamicEndpoints.view(st, me, b));
            JsonArray breaks = newest(DynamicEndpoints.list(st, "breaks"), b -> id.equals(str(b, "user_id")) && num(b, "anonymous", 0) == 0
                    && num(b, "status", 0) == 1 && b.get("expire_time").getAsLong() > now, b -> BreakEndpoints.task(st, me, b));
            JsonArray teams = newest(st.list("teams"), t -> id.equals(str(t, "user_id")) && num(t, "status", -1) == 0, t -> {
                JsonObject row = TeamEndpoints.view(st, t, me);
                row.add("info_desc", t.get("remark"));
                return row;
            });
            return json("base_info", user, "album", album, "bubbles", bubbles, "icebreak", breaks,
                    "team", teams, "account_status", 1, "album_tips_button", "去看看",
                    "is_click_float", list(u, "float_seen").contains(new JsonPrimitive(myId)) ? 1 : 0);
        });
        // A request waits for the owner: it is kept on the owner, with the asker's own WeChat when one is given, and
        // posted among the owner's requests received (type 4, tab 1).
        s.on("personal.home/applyhome", c -> {
            JsonObject me = c.me();
            JsonObject u = target(st, c);
            String type = c.need("type");
            list(u, "applies").add(json("user_id", me.get("user_id").getAsString(), "type", type, "wechat", c.str("wechat")));
            if (c.str("wechat", null) != null) me.addProperty("wechat", c.str("wechat"));
            // sub_type 5 home page, 6 WeChat, 7 head image, 8 an album
            boolean album = type.startsWith("album_");
            MessageEndpoints.post(st, u.get("user_id").getAsString(), 4, 1, me, json("sub_type", album ? 8
                    : "homepage".equals(type) ? 5 : "wechat".equals(type) ? 6 : 7, "album_type", album ? Integer.parseInt(type.substring(6)) : 1,
                    "status", 0, "valid_days", 7, "wechat", me.get("wechat")));
            return null;
        });
        s.on("personal.home/recordClickFloat", c -> {
            JsonObject me = c.me();
            JsonArray seen = list(target(st, c), "float_seen");
            JsonPrimitive id = new JsonPrimitive(me.get("user_id").getAsString());
            if (!seen.contains(id)) seen.add(id);
            return null;
        });
        s.on("personal.social/impressionEvaluate", c -> {
            JsonObject me = c.me();
            list(target(st, c), "impression_prompts").add(me.get("user_id").getAsString());
            return null;
        });
        s.on("album.index/albumlist", c -> {
            String myId = c.me().get("user_id").getAsString();
            JsonObject u = c.str("user_id", null) == null ? c.me() : target(st, c);
            int type = c.num("album_type", 1);
            JsonObject shows = home(u).has("shows") ? home(u).getAsJsonObject("shows") : new JsonObject();
            JsonArray items = type == 1 ? list(u, "albums")
                    : shows.has(String.valueOf(type)) ? shows.getAsJsonObject(String.valueOf(type)).getAsJsonArray("content") : new JsonArray();
            java.util.List<JsonObject> answer = new java.util.ArrayList<>();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonArray likes = list(e.getAsJsonObject(), "praised_by");
                item.remove("praised_by");
                item.addProperty("praise_num", likes.size());
                item.addProperty("is_praise", likes.contains(new JsonPrimitive(myId)) ? 1 : 0);
                answer.add(item);
            }
            // A 360 show with items leads its first page (not a selection) with its cover (is_album_cover 1; no thumb while none is set).
            if (type > 1 && !items.isEmpty() && c.num("page", 1) == 1 && c.str("select_type") == null) {
                String cover = str(shows.getAsJsonObject(String.valueOf(type)), "cover");
                JsonObject entry = json("album_id", cover, "is_album_cover", 1);
                for (JsonObject item : answer) if (cover.equals(str(item, "album_id"))) entry = item.deepCopy();
                entry.addProperty("is_album_cover", 1);
                answer.add(0, entry);
            }
            return c.page(answer);
        });
        s.on("album.index/praise", c -> {
            JsonPrimitive me = new JsonPrimitive(c.me().get("user_id").getAsString());
            String albumId = c.need("album_id");
            for (JsonObject u : st.users) {
                java.util.List<JsonElement> all = new java.util.ArrayList<>();
                list(u, "albums").forEach(all::add);
                JsonObject shows = home(u).has("shows") ? home(u).getAsJsonObject("shows") : new JsonObject();
                for (String k : shows.keySet()) shows.getAsJsonObject(k).getAsJsonArray("content").forEach(all::add);
                for (JsonElement e : all) {
                    if (albumId.equals(str(e.getAsJsonObject(), "album_id"))) {
                        JsonArray likes = list(e.getAsJsonObject(), "praised_by");
                        if (!likes.contains(me)) likes.add(me);
                        return null;
                    }
                }
            }
            throw new StubServer.Fail("相册不存在");
        });
        // The owner's own items: delete, burn after reading on (type 1) or off (2), move to a 360 album.
        s.on("album.index/delete", c -> {
            JsonObject me = c.me();
            JsonArray in = owner(me, c.need("album_id"));
            JsonObject item = mine(me, c.need("album_id"));
            in.remove(item);
            boolean auth = false;
            for (JsonElement e : list(me, "albums")) auth |= num(e.getAsJsonObject(), "auth_stats", 0) == 1;
            if (num(item, "auth_stats", 0) == 1 && !auth) me.addProperty("album_auth", 0);
            return null;
        });
        s.on("album.index/setdestroy", c -> {
            JsonObject item = mine(c.me(), c.need("album_id"));
            int show = num(item, "show_type", 1);
            if (c.num("type", 1) == 1 && show <= 2) item.addProperty("show_type", show + 2);
            if (c.num("type", 1) == 2 && show >= 3) item.addProperty("show_type", show - 2);
            return null;
        });
        s.on("album.index/changetype", c -> {
            JsonObject me = c.me();
            int type = c.num("album_type", 0);
            if (type < 2 || type > 4) throw new StubServer.Fail("参数错误: album_type");
            JsonObject item = mine(me, c.need("album_id"));
            owner(me, c.need("album_id")).remove(item);
            item.addProperty("text", c.str("text", ""));
            item.addProperty("show_type", c.num("show_type", 1));
            JsonObject shows = home(me).has("shows") ? home(me).getAsJsonObject("shows") : new JsonObject();
            if (!me.has("home")) me.add("home", new JsonObject());
            me.getAsJsonObject("home").add("shows", shows);
            if (!shows.has(String.valueOf(type))) shows.add(String.valueOf(type), json("content", new JsonArray()));
            shows.getAsJsonObject(String.valueOf(type)).getAsJsonArray("content").add(item);
            return null;
        });
        s.on("album.index/albumdetail", c -> {
            String id = c.need("album_id");
            c.me();
            for (JsonObject u : st.users) {
                JsonArray in = owner(u, id);
                if (in != null) {
                    for (JsonElement e : in) {
                        if (id.equals(str(e.getAsJsonObject(), "album_id"))) {
                            JsonObject item = e.getAsJsonObject().deepCopy();
                            item.addProperty("praise_num", list(e.getAsJsonObject(), "praised_by").size());
                            item.remove("praised_by");
                            // only an item of a 360 show may be its cover
                            item.addProperty("is_cover_condition", in != list(u, "albums") ? 1 : 0);
                            return item;
                        }
                    }
                }
            }
            throw new StubServer.Fail("相册不存在");
        });
        s.on("personal.access/doview", c -> {
            JsonObject me = c.me();
            list(me, "viewed_media").add(json("media_ids", c.need("media_ids"), "type", c.num("type", 0)));
            return null;
        });
        // One's own album items: added (as uploaded, with one description; is_cover 1 makes the first the
        // show's cover), described, sorted, made the cover or the red-packet item.
        s.on("album.index/upload", c -> {
            JsonArray items = items(c.me(), c.num("album_type", 1));
            JsonArray added = com.google.gson.JsonParser.parseString(c.need("album")).getAsJsonArray();
            String first = null;
            for (JsonElement e : added) {
                JsonObject a = e.getAsJsonObject();
                String id = String.valueOf(NEXT_ALBUM_ID.incrementAndGet());
                if (first == null) first = id;
                boolean video = num(a, "source_type", 1) == 2;
                items.add(json("album_id", id, "source_type", num(a, "source_type", 1), "source_url", str(a, "source_url"),
                        "thumb", video ? str(a, "cover_url") : str(a, "source_url2"), "text", c.str("text"),
                        "width", num(a, "width", 0), "height", num(a, "height", 0), "show_type", num(a, "show_type", 1), "access", 1));
            }
            if (c.num("is_cover", 0) == 1 && first != null) show(c.me(), c.num("album_type", 1)).addProperty("cover", first);
            return null;
        });
        s.on("album.index/modifytext", c -> {
            mine(c.me(), c.need("album_id")).addProperty("text", c.str("text", ""));
            return null;
        });
        // A cover is public: burn after reading is taken off it (3 to 1, 4 to 2).
        s.on("album.index/setcover", c -> {
            String id = c.need("album_id");
            JsonObject item = mine(c.me(), id);
            show(c.me(), typeOf(c.me(), id)).addProperty("cover", id);
            int showType = num(item, "show_type", 1);
            if (showType >= 3) item.addProperty("show_type", showType - 2);
            return null;
        });
        // One red-packet item a list: the one before goes back (2 to 1, 4 to 3).
        s.on("album.index/setpacket", c -> {
            String id = c.need("album_id");
            for (JsonElement e : items(c.me(), typeOf(c.me(), id))) {
                JsonObject item = e.getAsJsonObject();
                int showType = num(item, "show_type", 1);
                boolean packet = showType == 2 || showType == 4;
                if (id.equals(str(item, "album_id")) != packet) item.addProperty("show_type", packet ? showType - 1 : showType + 1);
            }
            return null;
        });
        s.on("album.index/dragsort", c -> {
            String[] ids = c.need("album_ids").split(",");
            JsonArray items = items(c.me(), typeOf(c.me(), ids[0]));
            JsonArray sorted = new JsonArray();
            for (String id : ids) for (JsonElement e : items) if (id.equals(str(e.getAsJsonObject(), "album_id"))) sorted.add(e);
            for (JsonElement e : items) if (!sorted.contains(e)) sorted.add(e);
            while (items.size() > 0) items.remove(0);
            items.addAll(sorted);
            return null;
        });
    }

    /** The home-page part of what viewer me may see of user u, added to the access answer out. */
    static void homeAccess(JsonObject me, JsonObject u, JsonObject out) {
        JsonArray unlocked = unlocked(u, me.get("user_id").getAsString());
        out.addProperty("show_homepage", num(u, "show_homepage", 1) == 0 && !unlocked.contains(new JsonPrimitive("homepage")) ? 0 : 1);
        out.addProperty("show_headimg", num(u, "show_headimg", 1) == 0 && !unlocked.contains(new JsonPrimitive("head")) ? 0 : 1);
        for (int i = 1; i <= 4; i++) {
            out.addProperty("show_album_" + i, unlocked.contains(new JsonPrimitive("album_" + i)) ? 1 : num(u, "show_album_" + i, 1));
            out.addProperty("album_" + i + "_pay", albumPrice(u, i));
        }
        boolean wechat = unlocked.contains(new JsonPrimitive("wechat"));
        out.addProperty("show_wechat", wechat ? 1 : 0);
        if (wechat) out.add("wechat", u.get("wechat"));
        if (unlocked.contains(new JsonPrimitive("chat"))) out.addProperty("im_status", 1);
        out.addProperty("have_chat", unlocked.contains(new JsonPrimitive("chat")) ? 1 : 0);
        out.addProperty("show_video", flag(u, "has_video") ? 1 : 0);
        out.addProperty("video_public", flag(u, "has_video") && num(u, "video_public", 1) == 1 ? 1 : 0);
        out.addProperty("have_impression", 0);
        // 0 while the viewer's WeChat exchange request waits for the owner, -1 with none.
        boolean applied = false;
        for (JsonElement a : list(u, "applies")) {
            JsonObject apply = a.getAsJsonObject();
            applied |= "wechat".equals(str(apply, "type")) && me.get("user_id").getAsString().equals(str(apply, "user_id"));
        }
        out.addProperty("wechat_apply_status", applied ? 0 : -1);
    }

    /** The price owner u set for album i (album_i_pay), 0 with none. */
    static double albumPrice(JsonObject u, int i) {
        return u.has("album_" + i + "_pay") ? u.get("album_" + i + "_pay").getAsDouble() : 0;
    }

    /** Records what a privilege unlocked: "album" for "userId:index" opens that album, "wechat" opens WeChat; returns the owner, or null. */
    static JsonObject unlock(Store st, JsonObject me, String kind, String businessId) {
        if (businessId == null) return null;
        String[] parts = businessId.split(":");
        JsonObject u = parts[0].matches("\\d+") ? st.user(Integer.parseInt(parts[0])) : null;
        if (u == null) return null;
        JsonArray unlocked = unlocked(u, me.get("user_id").getAsString());
        if ("album".equals(kind) && parts.length > 1) unlocked.add("album_" + parts[1]);
        if ("wechat".equals(kind)) {
            unlocked.add("wechat");
            unlocked.add("chat");
        }
        return u;
    }

    /** What owner u granted a viewer's request for (sub_type 5 home page, 6 WeChat exchange, 7 head image, 8 an album) is unlocked. */
    static void grant(JsonObject u, String viewer, int subType, int albumType) {
        JsonArray unlocked = unlocked(u, viewer);
        if (subType == 5) unlocked.add("homepage");
        if (subType == 7) unlocked.add("head");
        if (subType == 8) unlocked.add("album_" + albumType);
        if (subType == 6) {
            unlocked.add("wechat");
            unlocked.add("chat");
        }
    }

    /** The newest (last stored) items of a list that are shown, as rows; at most HOME_ITEMS. */
    private static JsonArray newest(JsonArray all, java.util.function.Predicate<JsonObject> shown,
                                    java.util.function.Function<JsonObject, JsonObject> row) {
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && out.size() < HOME_ITEMS; i--) {
            if (shown.test(all.get(i).getAsJsonObject())) out.add(row.apply(all.get(i).getAsJsonObject()));
        }
        return out;
    }

    /** Album type's card; access (homeAccess's answer) gives its show_album_N as "access" and album_N_pay as "pay_money". */
    private static JsonObject albumInfo(int type, JsonArray content, JsonObject access) {
        int photos = 0, videos = 0;
        for (JsonElement e : content) {
            if (num(e.getAsJsonObject(), "source_type", 1) == 2) videos++; else photos++;
        }
        String cover = content.size() > 0 ? str(content.get(0).getAsJsonObject(), "thumb") : "";
        return json("album_name", SHOW_NAMES[type], "album_type", type, "cover", cover, "cover_default", cover,
                "photo_num", photos, "video_num", videos, "content", content, "praise", 0,
                "access", access.get("show_album_" + type), "pay_money", access.get("album_" + type + "_pay"));
    }

    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ALBUM_ID = new java.util.concurrent.atomic.AtomicInteger(90000);

    /** A 360 show of u (2-4), made when missing; "content" holds its items, "cover" its cover's album_id. */
    private static JsonObject show(JsonObject u, int type) {
        if (!u.has("home")) u.add("home", new JsonObject());
        if (!home(u).has("shows")) home(u).add("shows", new JsonObject());
        JsonObject shows = home(u).getAsJsonObject("shows");
        if (!shows.has(String.valueOf(type))) shows.add(String.valueOf(type), json("content", new JsonArray()));
        return shows.getAsJsonObject(String.valueOf(type));
    }

    /** The items of u's album (1) or show (2-4). */
    private static JsonArray items(JsonObject u, int type) {
        return type == 1 ? list(u, "albums") : show(u, type).getAsJsonArray("content");
    }

    /** Which of my lists holds the item. */
    private static int typeOf(JsonObject me, String albumId) {
        JsonObject shows = home(me).has("shows") ? home(me).getAsJsonObject("shows") : new JsonObject();
        for (int t = 1; t <= 4; t++) {
            for (JsonElement e : t == 1 || shows.has(String.valueOf(t)) ? items(me, t) : new JsonArray()) {
                if (albumId.equals(str(e.getAsJsonObject(), "album_id"))) return t;
            }
        }
        throw new StubServer.Fail("相册不存在");
    }

    /** The album or 360 album of user u that holds the item, or null. */
    private static JsonArray owner(JsonObject u, String albumId) {
        java.util.List<JsonArray> all = new java.util.ArrayList<>();
        all.add(list(u, "albums"));
        JsonObject shows = home(u).has("shows") ? home(u).getAsJsonObject("shows") : new JsonObject();
        for (String k : shows.keySet()) all.add(shows.getAsJsonObject(k).getAsJsonArray("content"));
        for (JsonArray a : all) {
            for (JsonElement e : a) if (albumId.equals(str(e.getAsJsonObject(), "album_id"))) return a;
        }
        return null;
    }

    /** An item of my own album or 360 albums; another's item is refused. */
    private static JsonObject mine(JsonObject me, String albumId) {
        JsonArray in = owner(me, albumId);
        if (in == null) throw new StubServer.Fail("相册不存在");
        for (JsonElement e : in) if (albumId.equals(str(e.getAsJsonObject(), "album_id"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject target(Store st, Call c) {
        JsonObject u = st.user(c.num("user_id", 0));
        if (u == null) throw new StubServer.Fail("用户不存在");
        return u;
    }

    private static JsonObject home(JsonObject u) {
        return u.has("home") ? u.getAsJsonObject("home") : new JsonObject();
    }

    static JsonArray unlocked(JsonObject u, String viewer) {
        if (!u.has("unlocked")) u.add("unlocked", new JsonObject());
        JsonObject all = u.getAsJsonObject("unlocked");
        if (!all.has(viewer)) all.add(viewer, new JsonArray());
        return all.getAsJsonArray(viewer);
    }

    private static JsonArray list(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static int num(JsonObject o, String name, int absent) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : absent;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
