/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): teams (list, detail, themes, publish,
 * praise, sign-up, choosing a member, close, delete; status 0 open, 1 done, 2 closed) and 1-on-1 teams (the
 * invite, list, detail, the current ones with other users, and their lifecycle actions, in the app's status
 * codes). Teams live in the seed's "teams", 1-on-1 teams in "p2p_teams";
 * a sign-up or a choice leaves a team message (MessageEndpoints) for the user it concerns. Answers take the
 * names the app's entities read (TeamListEntity, TeamDetailEntity, TeamJoinEntity, TeamP2PListEntity).
 * A 1-on-1 team's invite, the requests to change or cancel it and the answers go into the two users' chat
 * through the IM (card).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class TeamEndpoints {
    /** The price of one rose, a 1-on-1 team's gift, as the team settings give it. */
    private static final double GIFT_PRICE = 1.0;
    /** The periods a team's time_block (1-5) names, as the publish form's wheel offers them. */
    private static final String[] PERIODS = {"上午", "下午", "晚上", "通宵", "一整天"};

    private TeamEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("team.team/getthemes", c -> json("list", st.list("team_themes")));
        // type 1: the teams I published, 2: those I signed up for, none: every open team (status 0: 1 is
        // done, 2 closed), of the publisher's sex and the city asked for. Sort 2 (即将开始) puts the soonest
        // first, any other (最新发布) the last published.
        s.on("team.team/teamlist", c -> {
            JsonObject me = c.me();
            int type = c.num("type", 0);
            int sex = c.num("sex", 0);
            String city = c.str("city_id", null);
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : st.list("teams")) {
                JsonObject team = e.getAsJsonObject();
                JsonObject v = view(st, team, me);
                boolean mine = owner(team).equals(id(me));
                if (type == 1 ? mine : type == 2 ? joinOf(team, id(me)) != null : team.get("status").getAsInt() == 0
                        && (sex == 0 || v.get("sex").getAsInt() == sex) && (city == null || city.equals(str(team, "city_id")))) {
                    all.add(v);
                }
            }
            if (c.num("sort", 1) == 2) {
                all.sort(Comparator.comparing(t -> str((JsonObject) t, "date").replace("-", "")
                        + Arrays.asList(PERIODS).indexOf(str((JsonObject) t, "time_block"))));
            } else {
                Collections.reverse(all);
            }
            return c.page(all);
        });
        // Only the publisher sees who signed up, each with their year and job.
        s.on("team.team/teamdetail", c -> {
            JsonObject me = c.me();
            JsonObject team = team(st, c.need("team_id"));
            List<JsonElement> joins = new ArrayList<>();
            JsonArray entered = new JsonArray();
            for (JsonElement e : team.getAsJsonArray("joins")) {
                JsonObject join = e.getAsJsonObject();
                if (owner(team).equals(id(me))) joins.add(profile(st, st.user(join.get("user_id").getAsInt()), join.deepCopy()));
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
                    "date", c.need("date").replaceFirst("^(\\d{4})(\\d{2})(\\d{2})$", "$1-$2-$3"),
                    "time_block", c.num("time_block", 0), "num_limit", c.num("num_limit", 1),
                    "sex_limit", c.num("sex_limit", 0), "city_id", c.str("city_id"),
                    "city_name", MineEndpoints.cityName(st.obj("city_tree").getAsJsonArray("list"), c.num("city_id", 0)), "theme_id", themeId,
                    "theme_name", themeName(st, themeId), "valid_hours", c.num("valid_hours", 24),
                    "remark", c.str("remark"), "hide_opposite", c.num("hide_opposite", 0), "status", 0,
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
                    "media", media(c.str("source", "[]")), "status", 0, "create_time", "刚刚");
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

        // The newest first.
        s.on("team.teamp2p/p2plist", c -> {
            String me = id(c.me());
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : st.list("p2p_teams")) if (party(e.getAsJsonObject(), me)) all.add(0, p2pView(st, e.getAsJsonObject(), me));
            return c.page(all);
        });
        s.on("team.teamp2p/p2pdetail", c -> p2pView(st, p2p(st, c), id(c.me())));
        // The 1-on-1 teams under way between me and each of the given users.
        s.on("team.teamp2p/getmulticurrent", c -> {
            String me = id(c.me());
            JsonArray list = new JsonArray();
            String ids = "," + c.str("user_ids", "") + ",";
            for (JsonElement e : st.list("p2p_teams")) {
                JsonObject p = e.getAsJsonObject();
                String other = p.get("invitor").getAsString().equals(me) ? p.get("invitee").getAsString() : p.get("invitor").getAsString();
                if (party(p, me) && ids.contains("," + other + ",") && current(p)) list.add(p2pView(st, p, me));
            }
            return list;
        });
        // The chat's banner: the 1-on-1 team under way between me and the user (show_banner 1), else none.
        s.on("team.teamp2p/getcurrentteam", c -> {
            String me = id(c.me());
            JsonObject banner = json("show_banner", 0);
            for (JsonElement e : st.list("p2p_teams")) {
                JsonObject p = e.getAsJsonObject();
                if (party(p, me) && party(p, c.need("user_id")) && current(p)) {
                    banner = p2pView(st, p, me);
                    banner.addProperty("show_banner", 1);
                }
            }
            return banner;
        });
        // The invite page: the invitee as the page shows them, and the least gift their team settings ask.
        s.on("team.teamp2p/getinfo", c -> {
            JsonObject me = c.me();
            JsonObject u = st.user(c.num("invitee", 0));
            if (u == null) throw new StubServer.Fail("用户不存在");
            int limit = SettingEndpoints.num(u, "team_gift_limit", 3);
            return json("invitor_headimg", me.get("headimg"), "user_id", id(u), "invitee_headimg", u.get("headimg"),
                    "invitee_nickname", u.get("nickname"), "invitee_sex", u.get("sex"), "invitee_birth", u.get("birth"),
                    "p2p_accept", SettingEndpoints.num(u, "team_p2p_accept", 1), "gift_limit", limit,
                    "p2p_photo", SettingEndpoints.num(u, "team_p2p_photo", 1), "gift_price", GIFT_PRICE,
                    "create_datetime_status", 1, "hint", json("gift", "对方要求至少" + limit + "朵玫瑰"));
        });
        // An invite waits for the invitee (101); its gift is an order of the inviter's (category 101), unpaid until paid.
        s.on("team.teamp2p/initiate", c -> {
            JsonObject me = c.me();
            JsonObject u = st.user(c.num("invitee", 0));
            if (u == null || u == me) throw new StubServer.Fail("用户不存在");
            if (SettingEndpoints.num(u, "team_p2p_accept", 1) != 1) throw new StubServer.Fail("对方暂不接受组队邀请");
            int gifts = c.num("gift_num", 0);
            int limit = SettingEndpoints.num(u, "team_gift_limit", 3);
            if (gifts < limit) throw new StubServer.Fail("礼物不能少于" + limit + "朵");
            String theme = themeName(st, c.need("theme_id"));
            int city = c.num("city_id", 0);
            JsonObject p = json("p2p_id", "p" + (st.list("p2p_teams").size() + 1), "invitor", id(me),
                    "invitor_headimg", me.get("headimg"), "invitee", id(u), "invitee_headimg", u.get("headimg"),
                    "date_time", "", "date_time_unix", 0, "city_id", String.valueOf(city),
                    "city_name", MineEndpoints.cityName(st.obj("city_tree").getAsJsonArray("list"), city),
                    "theme_id", c.need("theme_id"), "theme", theme, "gift_num", gifts, "team_status", 101,
                    "team_status_desc", "待接受", "team_status_action", me.get("nickname").getAsString() + "邀请你" + theme,
                    "desc", theme, "left_time", 86400, "is_reported", 0,
                    "order_no", st.newOrder(me, "101", gifts * GIFT_PRICE).get("order_no"));
            if (c.str("date_time") != null) time(p, c.str("date_time"));
            st.list("p2p_teams").add(p);
            card(p, id(me), 7, json("theme", theme, "date_time", p.get("date_time"), "city_name", p.get("city_name"),
                    "gift_num", gifts, "gift_price", (int) GIFT_PRICE, "team_status_action", p.get("team_status_action")));
            return json("p2p_id", p.get("p2p_id"));
        });
        s.on("team.teamp2p/confirminvite", c -> {
            JsonObject p = p2p(st, c, "invitee", 101);
            if (c.num("accept", 0) == 1) {
                status(p, 202, "已接受邀请");
            } else {
                status(p, -203, "已拒绝邀请");
                p.addProperty("refuse_text", c.str("refuse_reason"));
            }
            result(p, c, c.str("refuse_reason"));
            return null;
        });
        // The inviter withdraws a pending invite at once; an accepted team is cancelled once the other answers
        // (-112 asked by the inviter, -211 by the invitee).
        s.on("team.teamp2p/cancel", c -> {
            JsonObject p = p2p(st, c, null, 101, 202, 122);
            boolean invitor = p.get("invitor").getAsString().equals(id(c.me()));
            if (status(p) != 101) status(p, invitor ? -112 : -211, "申请取消中");
            else if (invitor) status(p, -104, "已取消");
            else throw new StubServer.Fail("无权操作");
            if (status(p) == -104) result(p, c, null);
            else card(p, id(c.me()), 9, json("action_type", 2, "team_status_action", "申请取消组队",
                    "desc", "等待对方同意$$$对方申请取消组队"));
            return null;
        });
        // Cancelled either way: agreed (-113, -215) or not (-114, -216, the gift then goes to the one who answers).
        s.on("team.teamp2p/handlecancel", c -> {
            JsonObject p = p2p(st, c, status(p2p(st, c)) == -112 ? "invitee" : "invitor", -112, -211);
            int agreed = status(p) == -112 ? -113 : -215;
            status(p, c.num("accept", 0) == 1 ? agreed : agreed - 1, "已取消");
            result(p, c, null);
            return null;
        });
        s.on("team.teamp2p/changetime", c -> {
            JsonObject p = p2p(st, c, "invitee", 101);
            p.addProperty("change_time", c.need("change_time"));
            status(p, 221, "申请改期中");
            card(p, id(c.me()), 9, json("action_type", 1, "team_status_action", "申请改期", "desc", "等待对方同意$$$对方申请改期"));
            return null;
        });
        // The inviter takes the new time (accepted, 122) or the team is cancelled.
        s.on("team.teamp2p/handlechangeapply", c -> {
            JsonObject p = p2p(st, c, "invitor", 221);
            if (c.num("accept", 0) == 1) {
                time(p, p.get("change_time").getAsString());
                status(p, 122, "已接受邀请");
            } else {
                status(p, -123, "已取消");
            }
            result(p, c, null);
            return null;
        });
        s.on("team.teamp2p/setdatetime", c -> {
            time(p2p(st, c, "invitor", 101), c.need("date_time"));
            return null;
        });
        // The inviter gives the gift (done, 131), which needs its order paid, or keeps it (closed, 132).
        s.on("team.teamp2p/handlegift", c -> {
            JsonObject p = p2p(st, c, "invitor", 202, 122, 133);
            if (c.num("give", 0) != 1) {
                status(p, 132, "已关闭");
            } else if (p.has("order_no") && !st.order(p.get("order_no").getAsString()).get("paid").getAsBoolean()) {
                throw new StubServer.Fail("礼物未支付");
            } else {
                status(p, 131, "已完成");
            }
            result(p, c, null);
            return null;
        });
        s.on("team.teamp2p/report", c -> {
            JsonObject p = p2p(st, c);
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

    /** A team as the user sees it: its period's word, the publisher's profile and city and the user's own flags. */
    static JsonObject view(Store st, JsonObject team, JsonObject me) {
        JsonObject user = st.user(Integer.parseInt(owner(team)));
        JsonObject v = team.deepCopy();
        v.remove("joins");
        v.remove("praises");
        for (String k : new String[]{"nickname", "headimg", "sex", "is_vip", "album_auth"}) {
            if (user != null && user.has(k)) v.add(k, user.get(k));
        }
        if (user != null && user.has("city_name")) v.add("owner_city_name", user.get("city_name"));
        if (user != null) profile(st, user, v);
        v.addProperty("time_block", PERIODS[team.get("time_block").getAsInt() - 1]);
        v.addProperty("is_self", owner(team).equals(id(me)) ? 1 : 0);
        v.addProperty("is_praise", team.getAsJsonArray("praises").contains(new JsonPrimitive(id(me))) ? 1 : 2);
        v.addProperty("is_join", joinOf(team, id(me)) != null ? 1 : 0);
        v.addProperty("member_num", team.getAsJsonArray("joins").size());
        return v;
    }

    /** The user's year of birth and job, as the user rows answer them, added to the row given. */
    private static JsonObject profile(Store st, JsonObject user, JsonObject row) {
        String birth = str(user, "birth");
        row.addProperty("year", birth.length() >= 4 ? birth.substring(0, 4) : "");
        row.addProperty("job_name", StartEndpoints.jobName(st.list("jobs"), user));
        return row;
    }

    /** What a sign-up sent (the app's AlbumAddEntity items) as the rows read it: its URL, a cover as the thumb. */
    private static JsonArray media(String source) {
        JsonArray media = new JsonArray();
        for (JsonElement e : JsonParser.parseString(source).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            String url = str(a, "source_url2");
            media.add(json("source_type", a.get("source_type"), "source_url", url,
                    "thumb", a.has("cover_url") ? str(a, "cover_url") : url, "width", a.get("width"), "height", a.get("height")));
        }
        return media;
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

    /** The team, when the caller is its "invitor" or "invitee" (null: either) and its status one of those given. */
    private static JsonObject p2p(Store st, Call c, String role, int... statuses) {
        JsonObject p = p2p(st, c);
        if (role != null && !p.get(role).getAsString().equals(id(c.me()))) throw new StubServer.Fail("无权操作");
        for (int s : statuses) if (s == status(p)) return p;
        throw new StubServer.Fail("组队状态已变更");
    }

    /**
     * A 1-on-1 team as one of its users sees it: type 1 for its inviter, the refusal reasons the invitee picks
     * from; an accepted team whose time has passed waits for the inviter to give the gift (133); is_reported 1
     * while a done team (131) may still be reported, none having been filed.
     */
    private static JsonObject p2pView(Store st, JsonObject p, String me) {
        long at = p.get("date_time_unix").getAsLong();
        if ((status(p) == 202 || status(p) == 122) && at != 0 && at * 1000 < System.currentTimeMillis()) status(p, 133, "待确认礼物");
        JsonObject v = p.deepCopy();
        v.addProperty("type", p.get("invitor").getAsString().equals(me) ? 1 : 2);
        v.add("refuse_reason", st.list("p2p_refuse_reasons"));
        v.addProperty("is_reported", status(p) == 131 && !p.has("report") ? 1 : 0);
        return v;
    }

    /** Under way: pending, accepted, a change of time or a cancel waiting for an answer, a gift to confirm. */
    private static boolean current(JsonObject p2p) {
        int s = status(p2p);
        return s == -112 || s == -211 || s > 0 && s != 131 && s != 132;
    }

    private static int status(JsonObject p2p) {
        return p2p.get("team_status").getAsInt();
    }

    /**
     * Sends a card of the team from one of its users to the other through the IM, with the fields its chat row
     * reads (type 7 the invite, 8 a result, 9 a request to answer); the ids of the invite and request cards, whose
     * state the app keeps in step with the team's, are the team's client_msg_ids.
     */
    private static void card(JsonObject p2p, String from, int type, JsonObject data) {
        data.add("p2p_id", p2p.get("p2p_id"));
        data.add("team_status", p2p.get("team_status"));
        String to = p2p.get("invitor").getAsString().equals(from) ? p2p.get("invitee").getAsString() : p2p.get("invitor").getAsString();
        String id = ChatEndpoints.im(from, to, null, json("type", type, "data", data));
        if (!p2p.has("client_msg_ids")) p2p.add("client_msg_ids", new JsonArray());
        if (type != 8) p2p.getAsJsonArray("client_msg_ids").add(id);
    }

    /** The caller's answer to the team, its new state as a result card (with the desc given, if any). */
    private static void result(JsonObject p2p, Call c, String desc) {
        card(p2p, id(c.me()), 8, json("team_status_action", p2p.get("team_status_desc"), "desc", desc == null ? "" : desc));
    }

    private static void status(JsonObject p2p, int status, String desc) {
        p2p.addProperty("team_status", status);
        p2p.addProperty("team_status_desc", desc);
    }

    /** Sets the team's time from the app's yyyyMMddHHmm, as shown (MM-dd HH:mm) and in Unix seconds. */
    private static void time(JsonObject p2p, String compact) {
        try {
            LocalDateTime at = LocalDateTime.parse(compact, DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
            p2p.addProperty("date_time", at.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")));
            p2p.addProperty("date_time_unix", at.atZone(ZoneId.systemDefault()).toEpochSecond());
        } catch (DateTimeParseException e) {
            throw new StubServer.Fail("参数错误: date_time");
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
