/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): teams (list, detail, themes, publish,
 * praise, sign-up, choosing a member, close, delete) and 1-on-1 teams (list, detail, the current ones with
 * other users, and their lifecycle actions). Teams live in the seed's "teams", 1-on-1 teams in "p2p_teams";
 * a sign-up or a choice leaves a team message (MessageEndpoints) for the user it concerns. Answers take the
 * names the app's entities read (TeamListEntity, TeamDetailEntity, TeamJoinEntity, TeamP2PListEntity).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class TeamEndpoints {
    private TeamEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("team.team/getthemes", c -> json("list", st.list("team_themes")));
        // type 2: the teams I published, 3: those I signed up for, any other: every open team.
        s.on("team.team/teamlist", c -> {
            JsonObject me = c.me();
            int type = c.num("type", 1);
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : st.list("teams")) {
                JsonObject team = e.getAsJsonObject();
                boolean mine = owner(team).equals(id(me));
                if (type == 2 ? mine : type == 3 ? joinOf(team, id(me)) != null : team.get("status").getAsInt() == 1) {
                    all.add(view(st, team, me));
                }
            }
            return c.page(all);
        });
        // Only the publisher sees who signed up.
        s.on("team.team/teamdetail", c -> {
            JsonObject me = c.me();
            JsonObject team = team(st, c.need("team_id"));
            List<JsonElement> joins = new ArrayList<>();
            JsonArray entered = new JsonArray();
            for (JsonElement e : team.getAsJsonArray("joins")) {
                JsonObject join = e.getAsJsonObject();
                if (owner(team).equals(id(me))) joins.add(join);
                if (join.get("status").getAsInt() == 1) {
                    entered.add(json("user_id", join.get("user_id"), "headimg", join.get("headimg")));
                }
            }
            return json("detail", view(st, team, me), "joiners", c.page(joins), "entered", entered);
        });
        s.on("team.team/dopraise", c -> {
            JsonArray praises = team(st, c.need("team_id")).getAsJsonArray("praises");
            JsonPrimitive me = new JsonPrimitive(id(c.me()));
            if (!praises.remove(me)) praises.add(me);
            return null;
        });
        s.on("team.team/release", c -> {
            JsonObject me = c.me();
            String themeId = c.need("theme_id");
            JsonObject team = json("team_id", "t" + (st.list("teams").size() + 1), "user_id", id(me),
                    "date", c.need("date"), "time_block", c.num("time_block", 0), "num_limit", c.num("num_limit", 1),
                    "sex_limit", c.num("sex_limit", 0), "city_id", c.str("city_id"), "theme_id", themeId,
                    "theme_name", themeName(st, themeId), "valid_hours", c.num("valid_hours", 24),
                    "remark", c.str("remark"), "hide_opposite", c.num("hide_opposite", 0), "status", 1,
                    "create_time", "刚刚", "praises", new JsonArray(), "joins", new JsonArray());
            st.list("teams").add(team);
            return null;
        });
        s.on("team.team/closeTeam", c -> {
            mine(st, c).addProperty("status", 2);
            return null;
        });
        s.on("team.team/deleteteam", c -> {
            st.list("teams").remove(mine(st, c));
            return null;
        });
        s.on("team.team/applyjoin", c -> {
            JsonObject me = c.me();
            JsonObject team = team(st, c.need("team_id"));
            if (owner(team).equals(id(me))) throw new StubServer.Fail("不能报名自己的组队");
            if (joinOf(team, id(me)) != null) throw new StubServer.Fail("已报名");
            JsonObject join = json("join_id", team.get("team_id").getAsString() + "-" + id(me), "user_id", id(me),
                    "nickname", me.get("nickname"), "headimg", me.get("headimg"), "sex", me.get("sex"),
                    "is_vip", me.get("is_vip"), "album_auth", me.get("album_auth"), "text", c.need("text"),
                    "source", c.str("source"), "status", 0, "create_time", "刚刚");
            team.getAsJsonArray("joins").add(join);
            MessageEndpoints.post(st, owner(team), 3, 1, me, json("team_id", team.get("team_id"), "sub_type", 21));
            return null;
        });
        s.on("team.team/choose", c -> {
            JsonObject me = c.me();
            String joinId = c.need("join_id");
            for (JsonElement e : st.list("teams")) {
                JsonObject team = e.getAsJsonObject();
                for (JsonElement j : team.getAsJsonArray("joins")) {
                    JsonObject join = j.getAsJsonObject();
                    if (!join.get("join_id").getAsString().equals(joinId)) continue;
                    if (!owner(team).equals(id(me))) throw new StubServer.Fail("无权操作");
                    join.addProperty("status", 1);
                    MessageEndpoints.post(st, join.get("user_id").getAsString(), 3, 2, me,
                            json("team_id", team.get("team_id"), "sub_type", 23, "content", "你已入围组队"));
                    return null;
                }
            }
            throw new StubServer.Fail("报名不存在");
        });

        s.on("team.teamp2p/p2plist", c -> {
            String me = id(c.me());
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : st.list("p2p_teams")) if (party(e.getAsJsonObject(), me)) all.add(e);
            return c.page(all);
        });
        s.on("team.teamp2p/p2pdetail", c -> p2p(st, c));
        // The 1-on-1 teams under way between me and each of the given users.
        s.on("team.teamp2p/getmulticurrent", c -> {
            String me = id(c.me());
            JsonArray list = new JsonArray();
            String ids = "," + c.str("user_ids", "") + ",";
            for (JsonElement e : st.list("p2p_teams")) {
                JsonObject p = e.getAsJsonObject();
                String other = p.get("invitor").getAsString().equals(me) ? p.get("invitee").getAsString() : p.get("invitor").getAsString();
                if (party(p, me) && ids.contains("," + other + ",") && p.get("team_status").getAsInt() > 0) list.add(p);
            }
            return list;
        });
        s.on("team.teamp2p/confirminvite", c -> {
            JsonObject p = p2p(st, c);
            if (!p.get("invitee").getAsString().equals(id(c.me()))) throw new StubServer.Fail("无权操作");
            if (c.num("accept", 0) == 1) {
                status(p, 201, "已接受邀请");
            } else {
                status(p, -101, "已拒绝邀请");
                p.addProperty("refuse_reason", c.str("refuse_reason"));
            }
            return null;
        });
        s.on("team.teamp2p/cancel", c -> {
            status(p2p(st, c), -211, "申请取消中");
            return null;
        });
        s.on("team.teamp2p/handlecancel", c -> {
            JsonObject p = p2p(st, c);
            if (c.num("accept", 0) == 1) status(p, -201, "已取消"); else status(p, 201, "已接受邀请");
            return null;
        });
        s.on("team.teamp2p/changetime", c -> {
            JsonObject p = p2p(st, c);
            p.addProperty("change_time", c.need("change_time"));
            status(p, 221, "申请改期中");
            return null;
        });
        s.on("team.teamp2p/handlechangeapply", c -> {
            JsonObject p = p2p(st, c);
            if (c.num("accept", 0) == 1 && p.has("change_time")) p.add("date_time", p.get("change_time"));
            status(p, 201, "已接受邀请");
            return null;
        });
        s.on("team.teamp2p/setdatetime", c -> {
            p2p(st, c).addProperty("date_time", c.need("date_time"));
            return null;
        });
        s.on("team.teamp2p/handlegift", c -> {
            p2p(st, c).addProperty("gift_given", c.num("give", 0));
            return null;
        });
        s.on("team.teamp2p/report", c -> {
            JsonObject p = p2p(st, c);
            p.addProperty("is_reported", 1);
            p.add("report", json("from", id(c.me()), "reason", c.need("reason"), "remark", c.str("remark"),
                    "images", c.str("images")));
            return null;
        });
        s.on("team.teamp2p/photoImg", c -> {
            JsonObject p = p2p(st, c);
            p.addProperty("photo_by", id(c.me()));
            return null;
        });
    }

    private static String id(JsonObject user) {
        return user.get("user_id").getAsString();
    }

    private static String owner(JsonObject team) {
        return team.get("user_id").getAsString();
    }

    private static JsonObject team(Store st, String teamId) {
        for (JsonElement e : st.list("teams")) {
            if (e.getAsJsonObject().get("team_id").getAsString().equals(teamId)) return e.getAsJsonObject();
        }
        throw new StubServer.Fail("组队不存在");
    }

    private static JsonObject mine(Store st, Call c) {
        JsonObject team = team(st, c.need("team_id"));
        if (!owner(team).equals(id(c.me()))) throw new StubServer.Fail("无权操作");
        return team;
    }

    private static JsonObject joinOf(JsonObject team, String userId) {
        for (JsonElement e : team.getAsJsonArray("joins")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String themeName(Store st, String themeId) {
        for (JsonElement group : st.list("team_themes")) {
            for (JsonElement m : group.getAsJsonObject().getAsJsonArray("list")) {
                if (m.getAsJsonObject().get("id").getAsString().equals(themeId)) return m.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** A team as the user sees it: the publisher's profile and the user's own flags. */
    private static JsonObject view(Store st, JsonObject team, JsonObject me) {
        JsonObject user = st.user(Integer.parseInt(owner(team)));
        JsonObject v = team.deepCopy();
        v.remove("joins");
        v.remove("praises");
        for (String k : new String[]{"nickname", "headimg", "sex", "is_vip", "album_auth", "city_name"}) {
            if (user != null && user.has(k)) v.add(k, user.get(k));
        }
        v.addProperty("is_self", owner(team).equals(id(me)) ? 1 : 0);
        v.addProperty("is_praise", team.getAsJsonArray("praises").contains(new JsonPrimitive(id(me))) ? 1 : 2);
        v.addProperty("is_join", joinOf(team, id(me)) != null ? 1 : 0);
        v.addProperty("member_num", team.getAsJsonArray("joins").size());
        return v;
    }

    private static boolean party(JsonObject p2p, String userId) {
        return p2p.get("invitor").getAsString().equals(userId) || p2p.get("invitee").getAsString().equals(userId);
    }

    private static JsonObject p2p(Store st, Call c) {
        String id = c.need("p2p_id");
        for (JsonElement e : st.list("p2p_teams")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("p2p_id").getAsString().equals(id) && party(p, id(c.me()))) return p;
        }
        throw new StubServer.Fail("组队不存在");
    }

    private static void status(JsonObject p2p, int status, String desc) {
        p2p.addProperty("team_status", status);
        p2p.addProperty("team_status_desc", desc);
    }
}
