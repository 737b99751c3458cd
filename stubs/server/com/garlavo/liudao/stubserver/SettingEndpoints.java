/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints of settings and
 * security: push switches, privacy and per-album-type access, chat auto-reply, team recommendation and
 * 1-on-1 team settings, the blacklist, changing or setting the password and the security question that
 * guards the gesture lock. A load and a save share a path; a save is told apart by its fields. The stand-in
 * takes every uploaded photo as AI-verified. The blacklist is kept in the IM service too, and the IM service
 * reads the auto-reply here, answering a message to a user whose auto-reply is on with it.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;
import java.util.List;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class SettingEndpoints {
    private static final String[] PUSH = {"mute", "interact", "income", "impression", "request", "system", "team", "ice"};
    private static final String[] PRIVACY = {"show_headimg", "show_homepage", "show_video", "video_public",
            "show_wechat", "show_distance"};
    private static final String[] TEAM = {"main_switch", "focus_only", "my_location", "my_often_city",
            "gift_limit", "p2p_accept", "p2p_photo"};
    private static final String[] QUESTIONS = {"你的出生地是哪里？", "你母亲的名字是什么？", "你小学的名字是什么？",
            "你最喜欢的电影是哪部？"};

    private SettingEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("setting.pushsetting/switchstatus", c -> {
            JsonObject me = c.me();
            JsonObject out = new JsonObject();
            for (String name : PUSH) out.addProperty(name, num(me, "push_" + name, name.equals("mute") ? 0 : 1));
            return out;
        });
        s.on("setting.privacysetting/basesetting", c -> {
            JsonObject me = c.me();
            for (String name : PRIVACY) if (c.str(name) != null) me.addProperty(name, c.num(name, 0));
            // A home page that is not public makes the albums that are not public (0) public.
            if (c.str("show_homepage") != null && c.num("show_homepage", 1) == 0) {
                for (int t = 1; t <= 4; t++) if (num(me, "show_album_" + t, 1) == 0) me.addProperty("show_album_" + t, 1);
            }
            JsonObject out = new JsonObject();
            for (String name : PRIVACY) out.addProperty(name, num(me, name, 1));
            out.addProperty("default_head", str(me, "headimg").isEmpty() ? 1 : 0);
            out.addProperty("wechat_switch_status", str(me, "wechat").isEmpty() ? 0 : 1);
            out.addProperty("p2p_accept", num(me, "p2p_accept", 1));
            return out;
        });
        s.on("setting.privacysetting/albumSetting", c -> {
            JsonObject me = c.me();
            if (c.str("show_type") != null) {
                int type = c.num("album_type", 1);
                int show = c.num("show_type", 1);
                if (show == 2) {
                    if (num(me, "album_auth", 0) != 1) throw new StubServer.Fail("请先进行相册认证");
                    if (c.dec("album_pay", 0) <= 0) throw new StubServer.Fail("请输入价格");
                    me.addProperty("album_" + type + "_pay", c.dec("album_pay", 0));
                }
                me.addProperty("show_album_" + type, show);
                return null;
            }
            JsonObject out = new JsonObject();
            JsonObject ai = new JsonObject();
            for (int t = 1; t <= 4; t++) {
                int photos = 0;
                if (me.has("albums")) {
                    for (JsonElement e : me.getAsJsonArray("albums")) {
                        if (num(e.getAsJsonObject(), "album_type", 1) == t) photos++;
                    }
                }
                out.addProperty("show_album_" + t, num(me, "show_album_" + t, 1));
                out.addProperty("album_" + t + "_pay", me.has("album_" + t + "_pay") ? me.get("album_" + t + "_pay").getAsDouble() : 0);
                out.addProperty("album_" + t, photos);
                ai.addProperty("album_" + t, photos);
            }
            out.add("ai_ident", ai);
            return out;
        });
        s.on("setting.imsetting/autoreply", c -> {
            JsonObject me = c.me();
            if (c.str("reply_text") != null) {
                if (c.num("status", 0) == 1 && c.str("reply_text").trim().isEmpty()) throw new StubServer.Fail("请输入回复内容");
                me.add("auto_reply", json("reply_text", c.str("reply_text"), "is_private", c.num("is_private", 0),
                        "status", c.num("status", 0)));
                return null;
            }
            return me.has("auto_reply") ? me.get("auto_reply") : json("reply_text", "", "is_private", 0, "status", 0);
        });
        // An auto-reply that is on, as the IM sends it: the app's custom message of type 6 (AutoReplyAttachment).
        MsgService.setAutoReplies(account -> {
            if (!account.matches("\\d{1,9}")) return null;
            synchronized (st) {
                JsonObject u = st.user(Integer.parseInt(account));
                JsonObject reply = u == null || !u.has("auto_reply") ? null : u.getAsJsonObject("auto_reply");
                return reply == null || reply.get("status").getAsInt() != 1 ? null : json("type", 6, "data",
                        json("content", reply.get("reply_text"), "is_private", reply.get("is_private"))).toString();
            }
        });
        s.on("setting.pushsetting/teamrecommendsetting", c -> {
            JsonObject me = c.me();
            boolean save = false;
            for (String name : TEAM) {
                if (c.str(name) != null) {
                    me.addProperty("team_" + name, c.num(name, 0));
                    save = true;
                }
            }
            if (save) return null;
            JsonObject out = new JsonObject();
            for (String name : TEAM) out.addProperty(name, num(me, "team_" + name, name.equals("gift_limit") ? 3 : 1));
            out.addProperty("gift_price", 1.0);
            out.addProperty("tittle", "最低礼物数");
            out.addProperty("hint", "邀请你一对一组队需赠送的最少玫瑰数");
            out.addProperty("button_name", "确定");
            JsonArray tags = new JsonArray();
            for (int n : new int[]{1, 3, 5, 10}) tags.add(String.valueOf(n));
            out.add("tags", tags);
            return out;
        });
        s.on("personal.social/blacklist", c -> {
            JsonObject me = c.me();
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement id : blacklist(me)) {
                JsonObject u = st.user(id.getAsInt());
                if (u != null) list.add(json("aim_user", String.valueOf(id.getAsInt()), "nickname", u.get("nickname"),
                        "headimg", u.get("headimg")));
            }
            return c.page(list);
        });
        // type 1 blocks user_id, type 2 lifts the block.
        s.on("personal.social/defriend", c -> {
            JsonObject me = c.me();
            int id = Integer.parseInt(c.need("user_id"));
            if (st.user(id) == null) throw new StubServer.Fail("用户不存在");
            block(me, id, c.num("type", 1) == 1);
            return null;
        });
        s.on("user.security/setPassword", c -> {
            JsonObject me = c.me();
            String password = c.need("password");
            if (me.has("password") && !str(me, "password").equals(c.str("old_password", ""))) {
                throw new StubServer.Fail("原密码错误");
            }
            if (password.length() < 8) throw new StubServer.Fail("密码至少8位");
            me.addProperty("password", password);
            return null;
        });
        // Each call offers the next question, so "change question" cycles through them.
        s.on("user.security/securityquestion", c -> {
            JsonObject me = c.me();
            int next = (num(me, "question_cursor", -1) + 1) % QUESTIONS.length;
            me.addProperty("question_cursor", next);
            return json("id", next + 1, "question", QUESTIONS[next]);
        });
        s.on("user.security/setanswer", c -> {
            JsonObject me = c.me();
            int id = c.num("id", 0);
            if (id < 1 || id > QUESTIONS.length) throw new StubServer.Fail("问题不存在");
            me.addProperty("question_id", id);
            me.addProperty("question_answer", c.need("answer"));
            return null;
        });
        s.on("user.security/getmyquestion", c -> {
            JsonObject me = c.me();
            if (!me.has("question_id")) throw new StubServer.Fail("未设置密保问题");
            int id = me.get("question_id").getAsInt();
            return json("id", id, "question", QUESTIONS[id - 1]);
        });
        s.on("user.security/checkanswer", c -> {
            JsonObject me = c.me();
            if (!me.has("question_answer")) throw new StubServer.Fail("未设置密保问题");
            if (!str(me, "question_answer").equals(c.need("answer"))) throw new StubServer.Fail("答案错误");
            return null;
        });
    }

    /** Puts the user on (or takes them off) my blacklist, and syncs it to the IM service as the real server does. */
    static void block(JsonObject me, int id, boolean blocked) {
        JsonArray list = blacklist(me);
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).getAsInt() == id) list.remove(i);
        if (blocked) list.add(id);
        NIMSDK.getFriendService().setBlack(me.get("user_id").getAsString(), String.valueOf(id), blocked);
    }

    private static JsonArray blacklist(JsonObject me) {
        if (!me.has("blacklist")) me.add("blacklist", new JsonArray());
        return me.getAsJsonArray("blacklist");
    }

    static int num(JsonObject o, String name, int absent) {
        return o.has(name) ? o.get(name).getAsInt() : absent;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
