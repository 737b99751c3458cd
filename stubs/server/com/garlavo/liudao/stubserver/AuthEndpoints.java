/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints the auth screens need.
 * A user's auth state is kept on the user (head/album/video/car auth status, -1 none, 0 under review,
 * 1 passed, 2 failed); what is submitted goes under review, and no one reviews it here. Car brands and
 * models come from the seed; a brand-only proof (no car) needs its steering-wheel photo alone. The face-gender
 * check has no face model: for an image with content it answers the sex the account registered (a woman's for
 * none yet: only the female sign-up asks before its sex step), as a user who is who they say gets. The WeChat
 * QR example is the seed's files/<name>, served by WebEndpoints.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class AuthEndpoints {
    private AuthEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("user.identify/identifyinfo", c -> info(s, c.me()));
        // Asking again after a face is on file: the head and album checks go under review.
        s.on("user.identify/initidentity", c -> {
            JsonObject me = c.me();
            if (!me.has("face_img")) throw new StubServer.Fail("请先进行人脸识别");
            me.addProperty("head_auth_status", 0);
            me.addProperty("album_auth_status", 0);
            return info(s, me);
        });
        s.on("user.ai/detectgender", c -> {
            JsonObject me = c.me();
            c.need("img");
            int gender = me.get("sex").getAsInt() == 0 ? 2 : me.get("sex").getAsInt();
            return json("info", json("gender", gender, "probability", 0.99));
        });
        s.on("user.ai/sexcheck", c -> {
            JsonObject me = c.me();
            if (c.num("sex", 0) != me.get("sex").getAsInt()) throw new StubServer.Fail("性别不符");
            return null;
        });
        s.on("user.identify/collectface", c -> {
            JsonObject me = c.me();
            me.addProperty("face_img", c.need("face_img"));
            me.addProperty("head_auth_status", 0);
            me.addProperty("album_auth_status", 0);
            return null;
        });
        // The code the user writes beside the steering wheel in the proof photo.
        s.on("user.identify/carauth", c -> {
            JsonObject me = c.me();
            if (!me.has("car_auth_id")) {
                me.addProperty("car_auth_id", UUID.randomUUID().toString().substring(0, 8));
                me.addProperty("car_auth_code", String.valueOf(1000 + me.get("user_id").getAsInt() % 9000));
            }
            return json("auth_id", me.get("car_auth_id"), "auth_code", me.get("car_auth_code"));
        });
        s.on("user.identify/carauthProfile", c -> {
            JsonObject me = c.me();
            if (!c.need("auth_id").equals(me.has("car_auth_id") ? me.get("car_auth_id").getAsString() : null)) {
                throw new StubServer.Fail("认证码已失效");
            }
            JsonObject brand = find(st.list("car_brands"), "brand_id", c.num("brand_id", 0));
            if (brand == null) throw new StubServer.Fail("请选择品牌");
            JsonObject car = find(st.list("cars"), "car_id", c.num("car_id", 0));
            String name = brand.get("brand_name").getAsString() + (car == null ? "" : " " + car.get("car_name").getAsString());
            JsonObject proof = json("steering_pic", c.need("steering_pic"));
            if (car != null) {
                for (String k : new String[]{"license_front", "license_back", "idcard_front", "idcard_back"}) proof.addProperty(k, c.need(k));
            }
            me.add("car_proof", proof);
            me.addProperty("car_name", name);
            me.addProperty("car_auth_status", 0);
            return null;
        });
        s.on("user.identify/upauthvideo", c -> {
            JsonObject me = c.me();
            me.add("auth_video", json("video", c.need("video"), "cover", c.str("cover"), "is_public", c.num("show_video", 0)));
            me.addProperty("video_auth_status", 0);
            return null;
        });
        s.on("common/carbrands", c -> json("list", st.list("car_brands")));
        s.on("common/cars", c -> {
            int brand = c.num("brand_id", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("cars")) {
                if (e.getAsJsonObject().get("brand_id").getAsInt() == brand) list.add(e);
            }
            return json("list", list);
        });
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static int status(JsonObject user, String name) {
        return user.has(name) ? user.get(name).getAsInt() : -1;
    }

    private static JsonObject info(StubServer s, JsonObject me) {
        JsonObject examples = s.store.obj("auth_examples");
        String qr = examples.get("wechat_public").getAsString();
        JsonArray album = me.has("albums") ? me.getAsJsonArray("albums") : new JsonArray();
        String sample = album.size() == 0 ? "" : album.get(0).getAsJsonObject().get("source_url").getAsString();
        if (sample.isEmpty()) sample = null;
        int head = status(me, "head_auth_status");
        return json("is_auth_head", head == 1, "head_auth_status", head, "album_auth_status", status(me, "album_auth_status"),
                "video_auth_status", status(me, "video_auth_status"), "album_sample", sample,
                "example_steering_wheel", examples.get("steering_wheel"), "example_video_cover", examples.get("video_cover"),
                "example_video", examples.get("video"), "auth_text", examples.get("text"), "auth_video", me.get("auth_video"),
                "has_face", me.has("face_img") ? 1 : 0, "car_auth_status", status(me, "car_auth_status"),
                "car_name", me.get("car_name"), "wechat_public", qr.startsWith("http") ? qr : s.url + qr,
                "wechat_auth_status", me.has("wechat") && !me.get("wechat").getAsString().isEmpty() ? 2 : 0);
    }
}
