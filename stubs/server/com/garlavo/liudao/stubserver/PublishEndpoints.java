/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): what the publish forms need beyond
 * their area's endpoints. The upload info (common/getuploadinfo: object keys, their URLs and temporary
 * credentials) and the object store the Aliyun OSS SDK puts the files into (Aliyun's storage cannot be had):
 * the server's own URL is the OSS endpoint, so the SDK sends PUT and DELETE to /<bucket>/<key> here, and what
 * it puts is kept in StubServer.objects and read back by GET at the URLs handed out. Then an ice-break task's release (its reward options from the seed's
 * "break_release"; a task stays closed until its reward order, category "600", is paid), a raise of its reward
 * (paid as category "601": the difference, set on the task once paid) and a submission of
 * photos or a video to an open task (kept as "media", the way the submission lists read it; the task's owner is told).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.util.UUID;

import static com.garlavo.liudao.stubserver.DynamicEndpoints.find;
import static com.garlavo.liudao.stubserver.DynamicEndpoints.list;
import static com.garlavo.liudao.stubserver.StubServer.json;

final class PublishEndpoints {
    static final String BUCKET = "liudao-oss";
    /** The folder of each upload type the app asks for: 1 face images, 2 avatars, 3 images, 4 videos (101, the auth video, is a video too). */
    private static final String[] FOLDERS = {"file", "face", "avatar", "image", "video"};

    private PublishEndpoints() {
    }

    /** The URL the app loads an uploaded object from (a full URL is kept as it is). */
    static String objectUrl(StubServer s, String key) {
        return key.startsWith("http") ? key : s.url.replaceFirst("/$", "") + "/" + BUCKET + "/" + key;
    }

    static void register(StubServer s, HttpServer http) {
        Store st = s.store;
        String endpoint = s.url.replaceFirst("/$", "");
        String token = UUID.randomUUID().toString();
        s.on("common/getuploadinfo", c -> {
            String user = c.me().get("user_id").getAsString();
            int type = c.num("type", 3);
            String folder = FOLDERS[type > 0 && type < FOLDERS.length ? type : 0];
            JsonArray keys = new JsonArray(), urls = new JsonArray(), covers = new JsonArray();
            for (int i = 0; i < c.num("file_num", 0); i++) {
                String name = folder + "/" + user + "/" + UUID.randomUUID().toString().replace("-", "");
                keys.add(name + (type == 4 || type == 101 ? ".mp4" : ".jpg"));
                urls.add(endpoint + "/" + BUCKET + "/" + keys.get(i).getAsString());
                covers.add(name + "_cover.jpg");
            }
            return json("key", keys, "urls", urls, "covers", covers, "domain", endpoint + "/" + BUCKET,
                    "credentials", json("AccessKeyId", "STS." + user, "AccessKeySecret", user, "SecurityToken", token,
                            "bucket", BUCKET, "endpoint", endpoint));
        });
        http.createContext("/" + BUCKET + "/", ex -> {
            try {
                String key = ex.getRequestURI().getPath().substring(BUCKET.length() + 2);
                byte[] body = ex.getRequestBody().readAllBytes();
                ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
                if ("GET".equals(ex.getRequestMethod())) {
                    // the URLs handed out are public reads, as the app's lists load them
                    byte[] object = s.objects.get(key);
                    // A missing key gets a bare 404 with no body here, while OSS answers a
                    // NoSuchKey error as an XML body.
                    ex.sendResponseHeaders(object == null ? 404 : 200, object == null ? -1 : object.length);
                    if (object != null) ex.getResponseBody().write(object);
                } else if (!token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                    ex.sendResponseHeaders(403, -1);
                } else if ("PUT".equals(ex.getRequestMethod())) {
                    // Only the bytes are kept: a Content-Type or x-oss-meta-* headers sent with
                    // the PUT are dropped, whereas OSS stores them with the object.
                    s.objects.put(key, body);
                    // The ETag is the hex of Arrays.hashCode of the body, unlike OSS, whose ETag
                    // for an object put in one request is the uppercase hex MD5 of its content.
                    ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                    ex.sendResponseHeaders(200, -1);
                } else if ("DELETE".equals(ex.getRequestMethod())) {
                    s.objects.remove(key);
                    ex.sendResponseHeaders(204, -1);
                } else {
                    // HEAD and POST (object meta, multipart and append uploads) end here with 405,
                    // while OSS serves them.
                    ex.sendResponseHeaders(405, -1);
                }
            } finally {
                ex.close();
            }
        });

        s.on("icebreak.task/releaseInfo", c -> st.obj("break_release"));
        s.on("icebreak.task/release", c -> {
            JsonObject me = c.me();
            String text = c.need("description").trim();
            if (text.isEmpty()) throw new StubServer.Fail("请输入破冰内容");
            double reward = c.dec("reward", 0);
            boolean offered = false;
            for (JsonElement r : st.obj("break_release").getAsJsonArray("reward")) offered |= r.getAsJsonObject().get("money").getAsDouble() == reward;
            if (!offered) throw new StubServer.Fail("请选择悬赏金额");
            int days = c.num("expire", 3);
            if (days < 3 || days > 7) throw new StubServer.Fail("有效期为3-7天");
            JsonArray tasks = list(st, "breaks");
            String id = String.valueOf(4001 + tasks.size());
            tasks.add(json("task_id", id, "user_id", me.get("user_id").getAsString(), "description", text, "color", "3A5A8A",
                    "reward", reward, "media_type", c.num("media_type", 0), "sex_limit", c.num("sex_limit", 0),
                    "anonymous", c.num("anonymous", 0), "expire_time", System.currentTimeMillis() / 1000 + days * 86400L, "status", 0));
            return json("task_id", id);
        });
        // a raise of my task's reward to a higher offered amount; it waits as "break_raises" until its order (601) is paid
        s.on("icebreak.task/incrreward", c -> {
            JsonObject task = DynamicEndpoints.own(find(list(st, "breaks"), "task_id", c.need("task_id"), "破冰不存在"), c.me());
            double reward = c.dec("reward", 0);
            boolean offered = false;
            for (JsonElement r : st.obj("break_release").getAsJsonArray("reward")) offered |= r.getAsJsonObject().get("money").getAsDouble() == reward;
            if (!offered || reward <= task.get("reward").getAsDouble()) throw new StubServer.Fail("请选择更高的悬赏金额");
            JsonArray raises = list(st, "break_raises");
            String id = "R" + (raises.size() + 1);
            raises.add(json("order_id", id, "task_id", task.get("task_id").getAsString(), "reward", reward,
                    "price", reward - task.get("reward").getAsDouble()));
            return json("order_id", id);
        });
        // the reward's payment opens the task; a raise's payment sets the task's new reward
        st.onPaid.add(order -> {
            if ("600".equals(order.get("kind").getAsString())) {
                find(list(st, "breaks"), "task_id", order.get("business_id").getAsString(), "破冰不存在").addProperty("status", 1);
            } else if ("601".equals(order.get("kind").getAsString())) {
                JsonObject raise = find(list(st, "break_raises"), "order_id", order.get("business_id").getAsString(), "订单不存在");
                find(list(st, "breaks"), "task_id", raise.get("task_id").getAsString(), "破冰不存在").add("reward", raise.get("reward"));
            }
        });
        s.on("icebreak.publish/publish", c -> {
            JsonObject me = c.me();
            JsonObject task = find(list(st, "breaks"), "task_id", c.need("task_id"), "破冰不存在");
            if (task.get("status").getAsInt() != 1) throw new StubServer.Fail("该破冰已结束");
            if (task.get("user_id").getAsString().equals(me.get("user_id").getAsString())) throw new StubServer.Fail("不能给自己的破冰投稿");
            int type = c.num("type", 1);
            int accepts = task.get("media_type").getAsInt();
            if (accepts != 0 && accepts != type) throw new StubServer.Fail(accepts == 1 ? "该破冰只接受图片投稿" : "该破冰只接受视频投稿");
            JsonArray source = JsonParser.parseString(c.need("source")).getAsJsonArray();
            if (source.isEmpty()) throw new StubServer.Fail("请上传投稿内容");
            JsonArray submits = list(st, "break_submits");
            String id = String.valueOf(5001 + submits.size());
            // what was uploaded, as the lists show it (AlbumListEntity): its URL, and a video's cover as the thumb
            JsonArray media = new JsonArray();
            for (JsonElement e : source) {
                JsonObject item = e.getAsJsonObject();
                String key = item.get("source_url").getAsString();
                if (!s.objects.containsKey(key)) throw new StubServer.Fail("文件未上传");
                String url = endpoint + "/" + BUCKET + "/" + key;
                media.add(json("album_id", id + "-" + media.size(), "source_type", item.get("source_type"), "source_url", url,
                        "thumb", item.has("cover") ? endpoint + "/" + BUCKET + "/" + item.get("cover").getAsString() : url,
                        "width", item.get("width"), "height", item.get("height")));
            }
            submits.add(json("publish_id", id, "task_id", task.get("task_id").getAsString(),
                    "user_id", me.get("user_id").getAsString(), "type", type, "media", media, "allow_look", c.num("allow_look", 1),
                    "anonymous", c.num("anonymous", 0), "evaluate", 0, "reason", "", "appeal", 0, "create_time", "刚刚",
                    "praisers", new JsonArray(), "lookers", new JsonArray()));
            // the task's owner finds it among the break messages received (type 2, tab 1)
            MessageEndpoints.post(st, task.get("user_id").getAsString(), 2, 1, me, json("task_id", task.get("task_id"),
                    "content", "提交了你的破冰任务", "sub_type", 1));
            return null;
        });
    }
}
