/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints of the ice-break tasks:
 * the task list (all, or one's own with self=1; filtered by the owners' sex and city and by under way or ended), favourites, the anonymous switch, and the submissions list
 * (type 1: what one submitted, 2: what one paid to watch) with likes and appeals; a task's detail with its
 * submissions, which its owner rates (evaluate), and the paid watching of a submission (category 700). Tasks
 * live in the seed's "breaks" list and submissions in "break_submits"; a favourite is kept on the user
 * ("break_favs"); my favourites filter by status (1: ones I submitted to, 2: ones I did not, else all).
 * A seed task ends its "expire_days" from the server's start.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.garlavo.liudao.stubserver.DynamicEndpoints.author;
import static com.garlavo.liudao.stubserver.DynamicEndpoints.find;
import static com.garlavo.liudao.stubserver.DynamicEndpoints.list;
import static com.garlavo.liudao.stubserver.DynamicEndpoints.own;
import static com.garlavo.liudao.stubserver.StubServer.json;

final class BreakEndpoints {
    private BreakEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        for (JsonElement e : list(st, "breaks")) {
            JsonObject b = e.getAsJsonObject();
            if (b.has("expire_days")) b.addProperty("expire_time", System.currentTimeMillis() / 1000 + b.remove("expire_days").getAsLong() * 86400);
        }
        s.on("icebreak.task/itemlist", c -> {
            JsonObject me = c.me();
            boolean self = c.num("self", 0) == 1;
            // the filter: the owners' sex and city, and status 1 under way or 2 ended (past its expire_time)
            int sex = c.num("sex", 0);
            String cityId = c.str("city_id", null);
            int status = c.num("status", 0);
            long now = System.currentTimeMillis() / 1000;
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : list(st, "breaks")) {
                JsonObject b = e.getAsJsonObject();
                JsonObject owner = st.user(b.get("user_id").getAsInt());
                // others see a task once its reward is paid (status 1)
                if (!self && b.get("status").getAsInt() != 1) continue;
                if (sex != 0 && owner.get("sex").getAsInt() != sex) continue;
                if (cityId != null && !(owner.has("city_id") && owner.get("city_id").getAsString().equals(cityId))) continue;
                if (status != 0 && (b.get("expire_time").getAsLong() > now) != (status == 1)) continue;
                if (self == b.get("user_id").getAsString().equals(me.get("user_id").getAsString())) all.add(task(st, me, b));
            }
            return c.page(all);
        });
        s.on("icebreak.task/myfavo", c -> {
            JsonObject me = c.me();
            List<JsonElement> all = new ArrayList<>();
            int status = c.num("status", 0);
            for (JsonElement e : list(st, "breaks")) {
                if (!favs(me).contains(e.getAsJsonObject().get("task_id"))) continue;
                JsonObject t = task(st, me, e.getAsJsonObject());
                if (status != 1 && status != 2 || t.get("is_publish").getAsInt() == 2 - status) all.add(t);
            }
            return c.page(all);
        });
        s.on("icebreak.task/dofavo", c -> {
            JsonObject b = find(list(st, "breaks"), "task_id", c.need("task_id"), "破冰不存在");
            JsonArray favs = favs(c.me());
            favs.remove(b.get("task_id"));
            if (c.num("type", 0) == 1) favs.add(b.get("task_id"));
            return null;
        });
        s.on("icebreak.task/anonymous", c -> {
            own(find(list(st, "breaks"), "task_id", c.need("task_id"), "破冰不存在"), c.me()).addProperty("anonymous", c.num("type", 0));
            return null;
        });
        s.on("icebreak.task/itemdetail", c -> {
            JsonObject me = c.me();
            JsonObject b = find(list(st, "breaks"), "task_id", c.need("task_id"), "破冰不存在");
            JsonObject detail = task(st, me, b);
            detail.add("lookFee", st.obj("wallet").getAsJsonObject("prices").get("700"));
            List<JsonElement> subs = new ArrayList<>();
            for (JsonElement e : list(st, "break_submits")) {
                if (e.getAsJsonObject().get("task_id").equals(b.get("task_id"))) subs.add(submit(st, me, e.getAsJsonObject()));
            }
            // sort 2: the most watched first; else the newest first
            boolean byLooks = c.num("sort", 1) == 2;
            subs.sort(Comparator.comparingInt((JsonElement e) -> byLooks ? e.getAsJsonObject().get("look_num").getAsInt()
                    : Integer.parseInt(e.getAsJsonObject().get("publish_id").getAsString())).reversed());
            return json("detail", detail, "publishes", c.page(subs));
        });
        // the task's owner rates a submission once: 1 good, 2 fair, 3 rejected (with a reason)
        s.on("icebreak.publish/evaluate", c -> {
            JsonObject p = find(list(st, "break_submits"), "publish_id", c.need("publish_id"), "投稿不存在");
            own(find(list(st, "breaks"), "task_id", p.get("task_id").getAsString(), "破冰不存在"), c.me());
            int type = c.num("type", 0);
            String reason = c.str("reason", "").trim();
            if (type < 1 || type > 3) throw new StubServer.Fail("参数错误: type");
            if (type == 3 && reason.isEmpty()) throw new StubServer.Fail("请选择不合格的理由");
            if (p.get("evaluate").getAsInt() != 0) throw new StubServer.Fail("该投稿已评价");
            p.addProperty("evaluate", type);
            p.addProperty("reason", reason);
            return null;
        });
        // watching a submission (category 700) is paid per submission: the payer joins its lookers
        st.onPaid.add(order -> {
            if ("700".equals(order.get("kind").getAsString())) {
                find(list(st, "break_submits"), "publish_id", order.get("business_id").getAsString(), "投稿不存在")
                        .getAsJsonArray("lookers").add(order.get("user_id").getAsString());
            }
        });
        s.on("icebreak.publish/publishlist", c -> {
            JsonObject me = c.me();
            String id = me.get("user_id").getAsString();
            int type = c.num("type", 1);
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : list(st, "break_submits")) {
                JsonObject p = e.getAsJsonObject();
                boolean mine = p.get("user_id").getAsString().equals(id);
                boolean watched = p.has("lookers") && p.getAsJsonArray("lookers").toString().contains("\"" + id + "\"");
                if (type == 2 ? watched : mine) all.add(submit(st, me, p));
            }
            return c.page(all);
        });
        s.on("icebreak.publish/dopraise", c -> {
            JsonObject p = find(list(st, "break_submits"), "publish_id", c.need("publish_id"), "投稿不存在");
            JsonArray praisers = p.getAsJsonArray("praisers");
            String me = c.me().get("user_id").getAsString();
            if (p.get("user_id").getAsString().equals(me)) throw new StubServer.Fail("你不能给自己点赞");
            if (!praisers.toString().contains("\"" + me + "\"")) praisers.add(me);
            return null;
        });
        s.on("icebreak.publish/appeal", c -> {
            JsonObject p = own(find(list(st, "break_submits"), "publish_id", c.need("publish_id"), "投稿不存在"), c.me());
            // only a rejected submission (evaluate 3) may be appealed, once
            if (p.get("evaluate").getAsInt() != 3 || p.get("appeal").getAsInt() != 0) throw new StubServer.Fail("该投稿不能申诉");
            p.addProperty("appeal", 1);
            return null;
        });
    }

    private static JsonArray favs(JsonObject me) {
        if (!me.has("break_favs")) me.add("break_favs", new JsonArray());
        return me.getAsJsonArray("break_favs");
    }

    static JsonObject task(Store st, JsonObject me, JsonObject b) {
        JsonObject out = author(st, b, me);
        out.addProperty("collect", favs(me).contains(b.get("task_id")) ? 1 : 0);
        int n = 0, mine = 0;
        for (JsonElement e : list(st, "break_submits")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("task_id").equals(b.get("task_id"))) continue;
            n++;
            if (p.get("user_id").getAsString().equals(me.get("user_id").getAsString())) mine = 1;
        }
        out.addProperty("publish_count", n);
        out.addProperty("is_publish", mine);
        return out;
    }

    private static JsonObject submit(Store st, JsonObject me, JsonObject p) {
        JsonObject out = author(st, p, me);
        String id = me.get("user_id").getAsString();
        JsonArray praisers = p.getAsJsonArray("praisers");
        out.addProperty("praise_num", praisers.size());
        out.addProperty("is_praise", praisers.toString().contains("\"" + id + "\"") ? 1 : 0);
        out.addProperty("is_look", p.has("lookers") && p.getAsJsonArray("lookers").toString().contains("\"" + id + "\"") ? 1 : 0);
        out.addProperty("look_num", p.has("lookers") ? p.getAsJsonArray("lookers").size() : 0);
        return out;
    }
}
