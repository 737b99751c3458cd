/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints of the Discover tab's
 * dynamics ("bubbles"): the feed (by type, topic or user, filtered by the writers' sex and city, one user's not), publishing
 * (a travel post, type 3, with its origin and destination cities), likes, deleting, private comments,
 * the detail with its comment page, comments and replies, a comment's reply thread, the topic list, and reports. A like
 * or a comment by another tells the writer (an interaction, MessageEndpoints). Posts live in the
 * seed's "bubbles" list, comments in "comments", reports in "reports"; each answer is shaped for the viewer
 * (is_self, is_praise) from what is stored.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class DynamicEndpoints {
    private DynamicEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("discovery.bubble/bubblelist", c -> {
            JsonObject me = c.me();
            String userId = c.str("user_id");
            String topicId = c.str("topic_id");
            // page type 4: one's own posts; 5: the given user's; 3: those of whom one follows; a topic: the posts under it
            int type = c.num("type", 1);
            if (type == 4) userId = me.get("user_id").getAsString();
            String follows = me.has("follows") ? me.get("follows").toString() : "[]";
            // the filter: the writers' sex and city, not of one user's list (all of that user's)
            boolean one = type == 4 || type == 5;
            int sex = one ? 0 : c.num("sex", 0);
            String cityId = one ? null : c.str("city_id", null);
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : list(st, "bubbles")) {
                JsonObject b = e.getAsJsonObject();
                JsonObject writer = st.user(b.get("user_id").getAsInt());
                if (sex != 0 && writer.get("sex").getAsInt() != sex) continue;
                if (cityId != null && !(writer.has("city_id") && writer.get("city_id").getAsString().equals(cityId))) continue;
                if ((type == 4 || type == 5) && !b.get("user_id").getAsString().equals(userId)) continue;
                if (type == 3 && !follows.contains("\"" + b.get("user_id").getAsString() + "\"")) continue;
                if (topicId != null && !b.get("topic_ids").getAsString().matches("(.*,)?" + topicId + "(,.*)?")) continue;
                all.add(0, view(st, me, b));
            }
            return c.page(all);
        });
        s.on("discovery.bubble/publish", c -> {
            JsonObject me = c.me();
            String text = c.str("text", "");
            if (text.trim().isEmpty() && c.str("source", "").isEmpty()) throw new StubServer.Fail("请输入冒泡内容");
            JsonArray bubbles = list(st, "bubbles");
            bubbles.add(json("bubble_id", String.valueOf(2000 + bubbles.size() + 1), "user_id", me.get("user_id").getAsString(),
                    "type", c.num("type", 1), "text", text, "private_comment", c.num("private_comment", 0),
                    "anonymous", c.num("anonymous", 0), "topic_ids", c.str("topic_ids", ""), "source", c.str("source", ""),
                    "location", c.str("location", ""), "location_lng", c.dec("location_lng", 0), "location_lat", c.dec("location_lat", 0),
                    "origin_city", city(st, c.str("origin_city")), "destination_city", city(st, c.str("destination_city")),
                    "praisers", new JsonArray(), "time_desc", "刚刚"));
            return null;
        });
        s.on("discovery.bubble/dopraise", c -> {
            JsonObject b = bubble(st, c.need("bubble_id"));
            JsonArray praisers = b.getAsJsonArray("praisers");
            String me = c.me().get("user_id").getAsString();
            if (!praisers.toString().contains("\"" + me + "\"")) {
                praisers.add(me);
                interact(st, b, c.me(), json("sub_type", 2, "content", "赞了你的冒泡"));
            }
            return null;
        });
        s.on("discovery.bubble/deletebubble", c -> {
            JsonObject b = own(bubble(st, c.need("bubble_id")), c.me());
            list(st, "bubbles").remove(b);
            return null;
        });
        s.on("discovery.bubble/setToPrivacy", c -> {
            own(bubble(st, c.need("bubble_id")), c.me()).addProperty("private_comment", 1);
            return null;
        });
        s.on("discovery.bubble/bubbledetail", c -> {
            JsonObject me = c.me();
            JsonObject b = bubble(st, c.need("bubble_id"));
            List<JsonElement> comments = new ArrayList<>();
            for (JsonElement e : list(st, "comments")) {
                JsonObject cm = e.getAsJsonObject();
                if (cm.get("bubble_id").getAsString().equals(b.get("bubble_id").getAsString()) && cm.get("level").getAsInt() == 1) {
                    comments.add(comment(st, me, b, cm));
                }
            }
            // sort 2: newest first
            if (c.num("sort", 1) == 2) java.util.Collections.reverse(comments);
            return json("detail", view(st, me, b), "comments", c.page(comments));
        });
        s.on("discovery.comment/docomment", c -> {
            JsonObject me = c.me();
            String content = c.need("content");
            JsonArray all = list(st, "comments");
            JsonObject parent = c.str("comment_id") == null ? null : find(all, "id", c.str("comment_id"), "评论不存在");
            // a reply to a reply joins the thread of the comment it is under, addressed to that reply's writer
            JsonObject root = parent == null || parent.get("level").getAsInt() == 1 ? parent : find(all, "id", parent.get("comment_id").getAsString(), "评论不存在");
            JsonObject b = bubble(st, parent != null ? parent.get("bubble_id").getAsString() : c.need("bubble_id"));
            JsonObject cm = json("id", String.valueOf(3000 + all.size() + 1), "bubble_id", b.get("bubble_id").getAsString(),
                    "user_id", me.get("user_id").getAsString(), "content", content, "level", parent == null ? 1 : 2,
                    "comment_id", root == null ? "" : root.get("id").getAsString(), "reply_user_id", parent == null ? "" : parent.get("user_id").getAsString(),
                    "privacy_type", c.num("privacy_type", 0), "privacy_message", c.num("privacy_message", 0));
            all.add(cm);
            interact(st, b, me, json("sub_type", 1, "comment_id", cm.get("id"), "content", content, "privacy_type", cm.get("privacy_type")));
            return json("comment_info", parent == null ? comment(st, me, b, cm) : reply(st, me, b, cm));
        });
        s.on("discovery.comment/followdetail", c -> {
            JsonObject me = c.me();
            JsonObject cm = find(list(st, "comments"), "id", c.need("comment_id"), "评论不存在或已删除");
            JsonObject b = bubble(st, cm.get("bubble_id").getAsString());
            JsonObject detail = comment(st, me, b, cm);
            return json("detail", detail, "follows", c.page(asList(detail.getAsJsonArray("follows"))));
        });
        s.on("discovery.topic/topiclist", c -> {
            JsonArray topics = new JsonArray();
            for (JsonElement e : st.list("topics")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                int n = 0;
                for (JsonElement b : list(st, "bubbles")) {
                    if (b.getAsJsonObject().get("topic_ids").getAsString().matches("(.*,)?" + t.get("topic_id").getAsString() + "(,.*)?")) n++;
                }
                t.addProperty("bubble_num", n);
                topics.add(t);
            }
            return c.page(asList(topics));
        });
        s.on("personal.social/report", c -> {
            list(st, "reports").add(json("reporter", c.me().get("user_id").getAsString(), "type", c.num("type", 0),
                    "business_id", c.str("business_id", ""), "user_id", c.str("user_id", ""), "reason", c.need("reason"),
                    "description", c.str("description", ""), "images", c.str("images", ""), "mute", c.num("mute", 0)));
            // 同时拉黑: the reported user is blocked as personal.social/defriend blocks.
            if (c.num("mute", 0) == 1 && st.user(c.num("user_id", 0)) != null) SettingEndpoints.block(c.me(), c.num("user_id", 0), true);
            return null;
        });
    }

    /** A list section of the seed, made on first use so what is posted is kept. */
    static JsonArray list(Store st, String name) {
        if (!st.seed.has(name)) st.seed.add(name, new JsonArray());
        return st.seed.getAsJsonArray(name);
    }

    static List<JsonElement> asList(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e);
        return l;
    }

    static JsonObject find(JsonArray all, String key, String id, String missing) {
        for (JsonElement e : all) if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        throw new StubServer.Fail(missing);
    }

    static JsonObject own(JsonObject item, JsonObject me) {
        if (!item.get("user_id").getAsString().equals(me.get("user_id").getAsString())) throw new StubServer.Fail("无权操作");
        return item;
    }

    /** A travel post's city (CityListEntity) by the id the app sends, from the city tree; null when none is sent. */
    private static JsonObject city(Store st, String id) {
        if (id == null || id.isEmpty()) return null;
        List<JsonElement> cities = asList(st.obj("city_tree").getAsJsonArray("list"));
        for (int i = 0; i < cities.size(); i++) {
            JsonObject city = cities.get(i).getAsJsonObject();
            if (city.get("id").getAsString().equals(id)) return json("id", city.get("id"), "name", city.get("name"), "parent_id", city.get("parent_id"));
            if (city.has("children")) cities.addAll(asList(city.getAsJsonArray("children")));
        }
        throw new StubServer.Fail("城市不存在");
    }

    private static JsonObject bubble(Store st, String id) {
        return find(list(st, "bubbles"), "bubble_id", id, "冒泡不存在或已删除");
    }

    /** The author's public fields, as the list entities name them. */
    static JsonObject author(Store st, JsonObject item, JsonObject me) {
        JsonObject out = item.deepCopy();
        JsonObject u = st.user(item.get("user_id").getAsInt());
        for (String k : new String[]{"nickname", "sex", "is_vip", "album_auth", "is_official", "headimg", "city_id"}) out.add(k, u.get(k));
        // age, year, job (job_name in comments) and city as HomeEndpoints answers a user
        String birth = u.has("birth") ? u.get("birth").getAsString() : "";
        out.addProperty("age", birth.length() >= 4 ? java.time.LocalDate.now().getYear() - Integer.parseInt(birth.substring(0, 4)) : 0);
        out.addProperty("year", birth.length() >= 4 ? birth.substring(0, 4) : "");
        out.addProperty("job", StartEndpoints.jobName(st.list("jobs"), u));
        out.addProperty("job_name", StartEndpoints.jobName(st.list("jobs"), u));
        out.add("city", u.get("city_name"));
        out.addProperty("is_self", u == me ? 1 : 0);
        return out;
    }

    /** Tells the dynamic's writer, unless it is me, of my like (sub_type 2) or comment (1) as an interaction (type 6). */
    private static void interact(Store st, JsonObject b, JsonObject me, JsonObject fields) {
        String writer = b.get("user_id").getAsString();
        if (writer.equals(me.get("user_id").getAsString())) return;
        fields.addProperty("bubble_id", b.get("bubble_id").getAsString());
        fields.add("city", me.get("city_name"));
        MessageEndpoints.post(st, writer, 6, 0, me, fields);
    }

    static JsonObject view(Store st, JsonObject me, JsonObject b) {
        JsonObject out = author(st, b, me);
        JsonArray praisers = b.getAsJsonArray("praisers");
        out.addProperty("praise_num", praisers.size());
        out.addProperty("is_praise", praisers.toString().contains("\"" + me.get("user_id").getAsString() + "\"") ? 1 : 0);
        int n = 0;
        for (JsonElement e : list(st, "comments")) if (e.getAsJsonObject().get("bubble_id").equals(b.get("bubble_id"))) n++;
        out.addProperty("comment_num", n);
        JsonArray topics = new JsonArray();
        for (JsonElement t : st.list("topics")) {
            if (b.get("topic_ids").getAsString().matches("(.*,)?" + t.getAsJsonObject().get("topic_id").getAsString() + "(,.*)?")) topics.add(t);
        }
        out.add("topics", topics);
        return out;
    }

    private static JsonObject comment(Store st, JsonObject me, JsonObject b, JsonObject cm) {
        JsonObject out = author(st, cm, me);
        out.addProperty("is_author", cm.get("user_id").equals(b.get("user_id")) ? 1 : 0);
        out.addProperty("create_time", "刚刚");
        JsonArray follows = new JsonArray();
        for (JsonElement e : list(st, "comments")) {
            if (e.getAsJsonObject().get("comment_id").getAsString().equals(cm.get("id").getAsString())) follows.add(reply(st, me, b, e.getAsJsonObject()));
        }
        out.add("follows", follows);
        out.addProperty("follows_count", follows.size());
        return out;
    }

    /** A reply in a comment's thread, with whom it answers (the comment's writer unless it names another). */
    private static JsonObject reply(Store st, JsonObject me, JsonObject b, JsonObject r) {
        JsonObject out = author(st, r, me);
        String to = r.has("reply_user_id") ? r.get("reply_user_id").getAsString()
                : find(list(st, "comments"), "id", r.get("comment_id").getAsString(), "评论不存在").get("user_id").getAsString();
        out.addProperty("is_author", r.get("user_id").equals(b.get("user_id")) ? 1 : 0);
        out.addProperty("create_time", "刚刚");
        out.addProperty("reply_user_id", to);
        out.add("reply_to_nickname", st.user(Integer.parseInt(to)).get("nickname"));
        out.addProperty("is_reply_to_self", to.equals(me.get("user_id").getAsString()) ? 1 : 0);
        out.addProperty("is_reply_to_author", to.equals(b.get("user_id").getAsString()) ? 1 : 0);
        return out;
    }
}
