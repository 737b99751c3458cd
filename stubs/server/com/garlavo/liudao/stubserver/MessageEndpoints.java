/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the message centre. Every message is
 * kept in the seed's "messages" with the user it is for ("to"), its kind ("type": 1 system, 2 ice-break, 3
 * team, 4 requests, 5 impressions, 6 interactions, 7 income) and, where the kind has tabs, its "tab";
 * message.message/getmessagelist answers a user's messages of a kind and tab, newest first. Granting a
 * request (posted by UserEndpoints' applyhome; granting unlocks it, see UserEndpoints.grant), labelling someone
 * and appealing a label change what is stored.
 * Each message left for a user is told to them through the IM by the notice account of its kind (NOTICES); all
 * messages held are told again each time the IM's service starts afresh, as at the app's start.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;
import java.util.List;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class MessageEndpoints {
    /** The IM notice account of each kind (type 1-7) and its name, the title of the message centre it opens. */
    private static final String[][] NOTICES = {{"system", "系统通知"}, {"icebreak", "破冰消息"}, {"team", "组队消息"},
            {"request", "请求"}, {"impression", "印象"}, {"interact", "互动"}, {"income", "收益"}};

    private MessageEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // the messages the server holds reach their users through the IM each time its service starts afresh (the app's start)
        MsgService.setOnStart(() -> {
            List<Runnable> held = new ArrayList<>();
            synchronized (st) {
                for (JsonElement e : st.list("messages")) held.add(notice(e.getAsJsonObject()));
            }
            held.forEach(Runnable::run);
        });
        s.on("message.message/getmessagelist", c -> {
            String me = c.me().get("user_id").getAsString();
            int type = c.num("type", 1);
            int tab = c.num("tab", 0);
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : st.list("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("to").getAsString().equals(me) && m.get("type").getAsInt() == type
                        && (tab == 0 || !m.has("tab") || m.get("tab").getAsInt() == tab)) {
                    all.add(0, m);
                }
            }
            return c.page(all);
        });
        // access 1 grants (what was asked for is unlocked for the requester), 2 refuses; the requester sees the
        // answer among the requests it sent (tab 2).
        s.on("personal.home/grantAccess", c -> {
            JsonObject me = c.me();
            JsonObject m = mine(st, me, c.need("message_id"));
            int access = c.num("access", 0);
            if (access != 1 && access != 2) throw new StubServer.Fail("参数错误: access");
            m.addProperty("status", access);
            if (access == 1) {
                UserEndpoints.grant(me, m.get("user_id").getAsString(), m.get("sub_type").getAsInt(),
                        m.has("album_type") ? m.get("album_type").getAsInt() : 1);
            }
            JsonObject answer = post(st, m.get("user_id").getAsString(), 4, 2, me, json("sub_type", m.get("sub_type"),
                    "album_type", m.get("album_type")));
            answer.addProperty("status", access);
            return null;
        });
        // The labelled user finds the impression among those received (type 5, tab 2).
        s.on("personal.social/labelsomeone", c -> {
            JsonObject me = c.me();
            JsonObject user = st.user(Integer.parseInt(c.need("user_id")));
            if (user == null) throw new StubServer.Fail("用户不存在");
            com.google.gson.JsonArray labels = new com.google.gson.JsonArray();
            for (String id : c.need("label_ids").split(",")) {
                for (JsonElement cate : st.list("labels")) {
                    for (JsonElement l : cate.getAsJsonObject().getAsJsonArray("labels")) {
                        JsonObject label = l.getAsJsonObject();
                        if (label.get("label_id").getAsString().equals(id.trim())) labels.add(label.get("name"));
                    }
                }
            }
            post(st, user.get("user_id").getAsString(), 5, 2, me, json("labels", labels, "status", 0));
            return null;
        });
        s.on("personal.social/appeallabel", c -> {
            mine(st, c.me(), c.need("message_id")).addProperty("status", 1);
            return null;
        });
    }

    /** The name of a notice account, or null for any other account. */
    static String noticeName(String account) {
        for (String[] notice : NOTICES) if (notice[0].equals(account)) return notice[1];
        return null;
    }

    /** Leaves a message of a kind and tab from one user for another, told to them through the IM; returns it. */
    static JsonObject post(Store st, String to, int type, int tab, JsonObject from, JsonObject fields) {
        JsonObject m = json("id", "m" + (st.list("messages").size() + 1), "to", to, "type", type, "tab", tab,
                "create_time", "刚刚", "user_id", from.get("user_id").getAsString(), "nickname", from.get("nickname"),
                "headimg", from.get("headimg"), "sex", from.get("sex"), "is_vip", from.get("is_vip"),
                "album_auth", from.get("album_auth"));
        for (String k : fields.keySet()) m.add(k, fields.get(k));
        st.list("messages").add(m);
        notice(m).run();
        return m;
    }

    /** What tells the message's user of it through the IM: a text from the notice account of its kind. */
    private static Runnable notice(JsonObject m) {
        String content = m.has("content") && !m.get("content").isJsonNull() ? m.get("content").getAsString() : "";
        String from = NOTICES[m.get("type").getAsInt() - 1][0], to = m.get("to").getAsString();
        return () -> ChatEndpoints.im(from, to, content.isEmpty() ? "你有一条新消息" : content, null);
    }

    private static JsonObject mine(Store st, JsonObject me, String id) {
        for (JsonElement e : st.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().equals(id) && m.get("to").getAsString().equals(me.get("user_id").getAsString())) return m;
        }
        throw new StubServer.Fail("消息不存在");
    }
}
