/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints the start needs, the
 * app config, banners, tips, splash advert, staff and privileges the main shell loads, the patch and update
 * checks, and sign-in (carrier token, SMS code, password, a bound third-party account) with the user info after it.
 * Answers take the names the app's entities read (AppConfigEntity, LoginInfoEntity, ...). Each area adds
 * its endpoints the same way, in a class of its own registered in StubServer.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class StartEndpoints {
    /** The fields of LoginInfoEntity.Info kept on the user as they are. */
    private static final String[] INFO_FIELDS = {"headimg", "bg_img", "nickname", "mobile", "sex", "qq_sn", "wechat",
            "head_auth", "album_auth", "is_vip", "is_internal", "is_official", "next_step", "attribute", "rank", "apply_data"};
    private static final String[] PRIVILEGES = {"homepage", "album", "review", "flying", "switch_city"};

    private StartEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // The invite page's link, to files/ of the seed, is answered as this server's URL.
        s.on("app.config/getbaseconfig", c -> {
            JsonObject config = st.obj("config").deepCopy();
            JsonObject invite = config.getAsJsonObject("invite_button");
            if (invite != null) invite.addProperty("link", WebEndpoints.fileUrl(s, invite.get("link").getAsString()));
            return config;
        });
        // LoginViewModel reads login_title_1..3 and login_banner_1..3 from a flat map.
        s.on("app.config/getLoginBanner", c -> st.obj("login_banner"));
        s.on("app.banner/getbanner", c -> {
            int position = c.num("position", 0);
            JsonArray list = new JsonArray();
            for (JsonElement b : st.list("banners")) {
                if (b.getAsJsonObject().get("position").getAsInt() == position) list.add(b);
            }
            return json("list", list);
        });
        s.on("app.banner/getFirstBanner", c -> userBanner(st, c.me()));
        s.on("app.tips/gettips", c -> json("list", st.list("tips")));
        // Patch and splash advert come under "item"; without one the map is empty.
        s.on("app.patch/getpatch", c -> item(st.obj("patch")));
        s.on("app.flash/getflashmedia", c -> item(st.obj("flash")));
        s.on("user.security/versioninfo", c -> {
            JsonObject v = st.obj("version");
            return json("channel", c.num("channel", 0), "version", v.get("version"), "size", v.get("size"),
                    "change_log", v.get("change_log"), "update_url", v.get("update_url"),
                    "compare", compareVersions(c.appVersion(), v.get("version").getAsString()),
                    "update_type", v.get("update_type"));
        });
        // Customer-service staff: the official accounts, by their IM account (the user id).
        s.on("app.custom/getstaffs", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject u : st.users) {
                if (flag(u, "is_official")) list.add(json("accid", u.get("user_id").getAsString()));
            }
            return json("list", list);
        });
        s.on("personal.privilege/privilegeInfo", c -> privileges(st, c.me()));
        // A screenshot report counts on the user (is_read_destroy 1: a read-once photo was on screen) and is
        // answered with the warning the seed holds.
        s.on("app.alarm/reportscreenshot", c -> {
            JsonObject me = c.me();
            int shots = (me.has("screenshot_num") ? me.get("screenshot_num").getAsInt() : 0) + 1;
            int destroyed = (me.has("read_destroy_num") ? me.get("read_destroy_num").getAsInt() : 0)
                    + (c.num("is_read_destroy", 0) == 1 ? 1 : 0);
            me.addProperty("screenshot_num", shots);
            me.addProperty("read_destroy_num", destroyed);
            return json("screenshot_num", shots, "read_destroy_num", destroyed, "text", st.seed.get("screenshot_warning"));
        });

        s.on("user.security/getsmscode", c -> {
            st.sendSmsCode(c.need("mobile"));
            return null;
        });
        s.on("user.security/login", c -> {
            JsonObject user = signIn(st, c);
            return json("token", st.login(user), "base_info", baseInfo(st, user));
        });
        s.on("user.security/resetpassword", c -> {
            String mobile = c.need("mobile");
            if (!st.useSmsCode(mobile, c.str("sms_code"))) throw new StubServer.Fail("验证码错误");
            JsonObject user = st.userByMobile(mobile);
            if (user == null) throw new StubServer.Fail("该手机号未注册");
            user.addProperty("password", c.need("password"));
            return null;
        });
        s.on("user.user/getuserinfo", c -> {
            JsonObject me = c.me();
            return json("token", st.tokenOf(me), "base_info", baseInfo(st, me));
        });
    }

    /**
     * The user a login names, by its type: 1 the carrier's token of the phone's own number (JVerification's
     * stand-in puts the number after its last ':'), 2 an SMS code, 3 a password, 4 and 5 a third-party account
     * (the code or the open id) that a phone is bound to, binding it when the phone's SMS code comes along.
     */
    private static JsonObject signIn(Store st, Call c) {
        int type = c.num("type", 0);
        switch (type) {
            case 1: {
                String token = c.need("loginToken");
                String mobile = token.substring(token.lastIndexOf(':') + 1);
                if (mobile.isEmpty() || mobile.equals(token)) throw new StubServer.Fail("本机号码认证失败，请用验证码或密码登录");
                return byMobile(st, mobile);
            }
            case 2:
                return byCode(st, c);
            case 3: {
                JsonObject user = st.userByMobile(c.need("mobile"));
                String password = c.need("password");
                if (user == null || !user.has("password") || !user.get("password").getAsString().equals(password)) {
                    throw new StubServer.Fail("账号或密码错误");
                }
                return user;
            }
            case 4:
            case 5: {
                String bind = type == 4 ? "code:" + c.need("code") : "openid:" + c.need("openid");
                if (c.str("mobile", null) != null) {
                    JsonObject user = byCode(st, c);
                    if (!user.has("binds")) user.add("binds", new JsonArray());
                    user.getAsJsonArray("binds").add(bind);
                    return user;
                }
                for (JsonObject u : st.users) {
                    if (u.has("binds") && u.getAsJsonArray("binds").contains(new JsonPrimitive(bind))) return u;
                }
                // The app answers 202 by asking for the phone to bind.
                throw new StubServer.Fail("202", "请绑定手机号");
            }
            default:
                throw new StubServer.Fail("暂不支持该登录方式，请用验证码或密码登录");
        }
    }

    /** The phone's user when the SMS code is right; a new phone gets a new account. */
    private static JsonObject byCode(Store st, Call c) {
        String mobile = c.need("mobile");
        if (!st.useSmsCode(mobile, c.str("sms_code"))) throw new StubServer.Fail("验证码错误");
        return byMobile(st, mobile);
    }

    /** The phone's user; a new phone gets a new account. */
    private static JsonObject byMobile(Store st, String mobile) {
        JsonObject user = st.userByMobile(mobile);
        return user != null ? user : st.newUser(mobile);
    }

    /** LoginInfoEntity.Info of a user. */
    static JsonObject baseInfo(Store st, JsonObject user) {
        JsonObject info = new JsonObject();
        for (String name : INFO_FIELDS) {
            if (user.has(name)) info.add(name, user.get(name));
        }
        if (user.has("apply_data")) info.add("apply_data", LoginEndpoints.applyData(user.getAsJsonObject("apply_data")));
        String id = user.get("user_id").getAsString();
        if (!user.has("im_token")) user.addProperty("im_token", UUID.randomUUID().toString().replace("-", ""));
        info.addProperty("user_id", id);
        info.addProperty("has_password", user.has("password") && !user.get("password").getAsString().isEmpty() ? 1 : 0);
        info.addProperty("jpush_alias", "u" + id);
        info.add("im_token", user.get("im_token"));
        info.add("display", st.obj("config").get("display"));
        return info;
    }

    /** UserBannerEntity: the finished profiles of the other sex near the user (distance -1 when unknown). */
    private static JsonObject userBanner(Store st, JsonObject me) {
        JsonArray list = new JsonArray();
        int sex = me.has("sex") ? me.get("sex").getAsInt() : 0;
        for (JsonObject u : st.users) {
            if (u == me || flag(u, "is_official") || !u.has("next_step") || u.get("next_step").getAsInt() != -1) continue;
            if (sex != 0 && u.get("sex").getAsInt() == sex) continue;
            list.add(json("headimg", u.get("headimg"), "nickname", u.get("nickname"),
                    "year", u.has("birth") ? u.get("birth").getAsString().substring(0, 4) : "",
                    "city_name", u.get("city_name"), "distance", distance(me, u), "job_name", jobName(st.list("jobs"), u),
                    "height", u.has("height") ? u.get("height").getAsInt() + "cm" : "", "text", u.get("sentence"),
                    "album_auth", u.get("album_auth"), "has_video", u.get("has_video")));
        }
        return json("list", list, "button_text", st.obj("user_banner").get("button_text"));
    }

    /** PrivilegeInfoEntity: the totals of the user's grade less what the user has used ("privilege_used"). */
    static JsonObject privileges(Store st, JsonObject me) {
        JsonObject seed = st.obj("privilege");
        JsonObject totals = seed.getAsJsonObject(flag(me, "is_vip") ? "vip" : "no_vip");
        JsonObject used = me.has("privilege_used") ? me.getAsJsonObject("privilege_used") : new JsonObject();
        JsonObject privileges = new JsonObject();
        for (String kind : PRIVILEGES) {
            JsonObject u = used.has(kind) ? used.getAsJsonObject(kind) : new JsonObject();
            privileges.add(kind, json("total", totals.get(kind),
                    "cost", u.has("cost") ? u.get("cost") : 0,
                    "view_users", u.has("view_users") ? u.get("view_users") : new JsonArray(),
                    "valid_switch_city", u.has("valid_switch_city") ? u.get("valid_switch_city") : new JsonArray()));
        }
        return json("privileges", privileges, "view_limit", seed.get("view_limit"));
    }

    private static JsonObject item(JsonObject item) {
        return item == null ? new JsonObject() : json("item", item);
    }

    static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsInt() == 1;
    }

    /** Below zero when the server's version is newer than the app's (an unknown app version counts as 0). */
    static int compareVersions(String app, String server) {
        String[] a = (app == null ? "0" : app).split("\\.");
        String[] b = server.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Metres between two users' last positions, or -1 when either is unknown. */
    static double distance(JsonObject a, JsonObject b) {
        if (!a.has("lat") || !a.has("lng") || !b.has("lat") || !b.has("lng")) return -1;
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** The name of the user's job_id in the job tree. */
    static String jobName(JsonArray jobs, JsonObject user) {
        if (!user.has("job_id")) return "";
        for (JsonElement e : jobs) {
            JsonObject job = e.getAsJsonObject();
            if (job.get("job_id").getAsInt() == user.get("job_id").getAsInt()) return job.get("job_name").getAsString();
            if (job.has("children")) {
                String name = jobName(job.getAsJsonArray("children"), user);
                if (!name.isEmpty()) return name;
            }
        }
        return "";
    }
}
