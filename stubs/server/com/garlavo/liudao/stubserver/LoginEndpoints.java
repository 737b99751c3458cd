/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints of sign-up and
 * onboarding. completeprofile stores each step's answer on the user and moves next_step on (the last step
 * ends at -1, done); binding a phone, the channel audit form, the place of the caller, and invite codes:
 * checking one, the code a share link carries, a code the server hands out, and the waiting-list
 * application, which carries its pages' words, price (category 103's) and images from the seed's
 * "invite_apply" and moves only by the staff's decision (decide). A passed application has a window to buy a
 * code in (applyData answers 0 once it has passed); a paid renewal reopens it. The label, job and style lists
 * and the nickname check are MineEndpoints'.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.security.SecureRandom;
import java.util.Map;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class LoginEndpoints {
    /** The last step of the profile (the sizes); after it next_step is -1. */
    private static final int LAST_STEP = 12;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // a paid invite code purchase (category 103, business 1) hands the applicant a code; a paid renewal
        // (business 2) opens the window to buy one again
        st.onPaid.add(order -> {
            JsonObject apply = "103".equals(order.get("kind").getAsString())
                    ? st.user(order.get("user_id").getAsInt()).getAsJsonObject("apply_data") : null;
            if (apply != null && "2".equals(order.get("business_id").getAsString())) window(st, apply);
            else if (apply != null) apply.addProperty("invite_code", newCode(st));
        });
        s.on("user.user/completeprofile", c -> {
            JsonObject me = c.me();
            int step = c.num("step", 0);
            switch (step) {
                case 1:
                    me.addProperty("sex", c.num("sex", 0));
                    copy(c, me, "face_img", "city_id");
                    break;
                case 2: {
                    String code = c.need("invite_code");
                    if (!validCode(st, code)) throw new StubServer.Fail("邀请码无效");
                    me.addProperty("used_invite_code", code);
                    break;
                }
                case 3:
                    me.addProperty("birth", c.need("birth"));
                    break;
                case 4:
                    me.addProperty("height", c.num("height", 0));
                    me.addProperty("weight", c.num("weight", 0));
                    break;
                case 5:
                    me.addProperty("style_id", c.num("style_id", 0));
                    break;
                case 6:
                    me.addProperty("range_city_ids", c.need("city_ids"));
                    break;
                case 7:
                    me.addProperty("job_id", c.num("job_id", 0));
                    break;
                case 8: {
                    JsonArray ids = new JsonArray();
                    for (String id : c.str("about_me", "").split(",")) if (!id.isEmpty()) ids.add(Integer.parseInt(id.trim()));
                    me.add("label_ids", ids);
                    break;
                }
                case 9:
                    me.addProperty("nickname", c.need("nickname"));
                    copy(c, me, "wechat");
                    me.addProperty("hide_wechat", c.num("hide", 0));
                    break;
                case 10:
                    // a man may skip the avatar (no headimg)
                    copy(c, me, "headimg", "headimg_blur", "headimg_origin");
                    me.addProperty("show_headimg", c.num("hide", 0) == 1 ? 0 : 1);
                    // the app sends the uploaded object's key; the avatar is kept as the URL it loads
                    if (me.has("headimg")) me.addProperty("headimg", PublishEndpoints.objectUrl(s, me.get("headimg").getAsString()));
                    break;
                case 11:
                    me.addProperty("album_source", c.need("source"));
                    break;
                case 12:
                    copy(c, me, "skin", "cup_size", "clothing_size");
                    me.addProperty("shoe_size", c.num("shoe_size", 0));
                    break;
                default:
                    throw new StubServer.Fail("参数错误: step");
            }
            me.addProperty("next_step", step >= LAST_STEP ? -1 : step + 1);
            return json("token", st.tokenOf(me), "base_info", StartEndpoints.baseInfo(st, me));
        });
        s.on("user.security/bindmobile", c -> {
            JsonObject me = c.me();
            String mobile = c.need("mobile");
            if (!st.useSmsCode(mobile, c.str("sms_code"))) throw new StubServer.Fail("验证码错误");
            JsonObject owner = st.userByMobile(mobile);
            if (owner != null && owner != me) throw new StubServer.Fail("该手机号已被绑定");
            me.addProperty("mobile", mobile);
            return null;
        });
        // The audit form goes to the staff: kept on the user, it makes the audit a submitted one (is_examine_data 1),
        // answered with that state; channel_examine stays as the staff left it, nothing passes it by itself.
        s.on("user.user/channelExamineData", c -> {
            JsonObject me = c.user();
            if (me == null) throw new StubServer.Fail("101", "登录已失效，请重新登录");
            me.add("channel_examine", json("city", c.need("city"), "channel", c.need("channel"), "description", c.str("description", "")));
            JsonObject audit = me.has("channel_audit") ? me.getAsJsonObject("channel_audit") : new JsonObject();
            audit.addProperty("is_examine_data", 1);
            me.add("channel_audit", audit);
            JsonObject state = audit.deepCopy();
            state.addProperty("auto_pass", 0);
            return state;
        });
        // The server knows a place only from the user's own answers.
        s.on("common/getiplocation", c -> {
            JsonObject me = c.user();
            if (me == null || !me.has("city_id")) throw new StubServer.Fail("无法定位");
            return json("status", "1", "province", me.has("province") ? me.get("province") : me.get("city_name"),
                    "city", me.get("city_name"), "adcode", me.get("city_id"));
        });
        s.on("user.invite/verifycode", c -> {
            if (!validCode(st, c.need("invite_code"))) throw new StubServer.Fail("邀请码无效");
            return null;
        });
        s.on("user.invite/getcodebylink", c -> {
            String query = URI.create(c.need("url")).getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("invite_code=") && validCode(st, pair.substring(12))) return pair.substring(12);
            }
            throw new StubServer.Fail("链接中没有邀请码");
        });
        s.on("user.invite/getnaturalcode", c -> {
            c.me();
            return newCode(st);
        });
        // An application waits for the staff (apply_status "0") until they grant or refuse it.
        s.on("user.invite/apply", c -> {
            JsonObject me = c.me();
            JsonObject apply = json("apply_mobile", me.get("mobile"), "city", c.need("city"), "channel", c.str("channel", ""),
                    "wechat", c.str("wechat", ""), "recommend_mobile", c.str("recommend_mobile", ""),
                    "description", c.str("description", ""), "front_expire_time", 0, "expire_timestamp", 0);
            me.add("apply_data", apply);
            decide(s, me, "0");
            return apply;
        });
    }

    /**
     * Moves the user's application to a status, as the staff's decision does (StubServer.decideApplication,
     * a test's own call): "1" granted, with a code handed out, "2" refused, "3" passed, with expire_seconds to
     * buy a code (category 103); "0" waits. The status's words and images come from the seed.
     */
    static void decide(StubServer s, JsonObject me, String status) {
        Store st = s.store;
        JsonObject apply = me.getAsJsonObject("apply_data");
        JsonObject seed = st.obj("invite_apply");
        JsonObject byStatus = seed.getAsJsonObject("by_status").getAsJsonObject(status);
        if (apply == null || byStatus == null) throw new StubServer.Fail("没有该状态的申请: " + status);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("texts").entrySet()) apply.add(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : byStatus.entrySet()) apply.addProperty(e.getKey(), WebEndpoints.fileUrl(s, e.getValue().getAsString()));
        String price = st.obj("wallet").getAsJsonObject("prices").get("103").getAsBigDecimal().stripTrailingZeros().toPlainString();
        apply.addProperty("front_price", price);
        apply.addProperty("behind_price", price);
        apply.addProperty("behind_msg_button", price);
        if ("1".equals(status)) apply.addProperty("invite_code", newCode(st));
        if ("3".equals(status)) window(st, apply);
        apply.addProperty("apply_status", status);
    }

    /** Opens the window to buy a code: the seed's expire_seconds from now. */
    private static void window(Store st, JsonObject apply) {
        int seconds = st.obj("invite_apply").get("expire_seconds").getAsInt();
        apply.addProperty("front_expire_time", seconds);
        apply.addProperty("expire_timestamp", System.currentTimeMillis() / 1000 + seconds);
    }

    /** The application as the user info answers it: once its window has passed, front_expire_time is 0 (资格已失效). */
    static JsonObject applyData(JsonObject apply) {
        JsonObject out = apply.deepCopy();
        long end = out.get("expire_timestamp").getAsLong();
        if (end > 0 && end <= System.currentTimeMillis() / 1000) out.addProperty("front_expire_time", 0);
        return out;
    }

    /** A code the server hands out, kept among its codes. */
    private static String newCode(Store st) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        codes(st).add(code.toString());
        return code.toString();
    }

    private static void copy(Call c, JsonObject user, String... names) {
        for (String name : names) if (c.str(name) != null) user.addProperty(name, c.str(name));
    }

    /** The codes the server has handed out, kept in the seed's "invite_codes" list. */
    private static JsonArray codes(Store st) {
        if (!st.seed.has("invite_codes")) st.seed.add("invite_codes", new JsonArray());
        return st.seed.getAsJsonArray("invite_codes");
    }

    private static boolean validCode(Store st, String code) {
        for (JsonElement e : codes(st)) if (e.getAsString().equalsIgnoreCase(code)) return true;
        return false;
    }
}
