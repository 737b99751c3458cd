/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints chat needs, the
 * customer-service questions, a user's access as the chat screen reads it (UserAccessEntity), the record of
 * IM messages sent, and red packets (the current 1-on-1 team between two users is TeamEndpoints'). A red
 * packet costs money: it is sent with an unpaid order (category "800"), which is the order its payment pays
 * (WalletEndpoints), and can be opened by its receiver only once that order is paid. The IM service's user
 * profiles are this server's users (name, avatar, sex), as the real server writes them there.
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.garlavo.liudao.stubserver.StartEndpoints.flag;
import static com.garlavo.liudao.stubserver.StubServer.json;

final class ChatEndpoints {
    private ChatEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        Map<String, JsonObject> packets = new HashMap<>();
        List<JsonObject> records = s.imRecords;
        UserService.setProfiles(account -> {
            if (!account.matches("\\d{1,9}")) return null;
            synchronized (st) {
                JsonObject u = st.user(Integer.parseInt(account));
                if (u == null) return null;
                int sex = u.has("sex") ? u.get("sex").getAsInt() : 0;
                return new UserService.Profile(account, text(u, "nickname"), text(u, "headimg"),
                        sex == 1 ? GenderEnum.MALE : sex == 2 ? GenderEnum.FEMALE : GenderEnum.UNKNOWN);
            }
        });
        s.on("app.custom/getfrequentlyQuestion", c -> json("list", st.list("questions")));
        s.on("personal.access/getaccess", c -> {
            JsonObject me = c.me();
            JsonObject other = st.user(c.num("user_id", 0));
            if (other == null) throw new StubServer.Fail("用户不存在");
            boolean vip = flag(me, "is_vip");
            // A VIP chats freely (im_status 1); others use the free-chat button with one free message.
            JsonObject access = json("user_id", other.get("user_id").getAsString(), "sex", other.get("sex"),
                    "grade", 1, "is_vip", other.get("is_vip"), "album_auth", other.get("album_auth"),
                    "rank", other.get("rank"), "to_attribute", other.get("attribute"),
                    "wechat", null, "show_wechat", 0, "qq_sn", other.get("qq_sn"),
                    "button_type", vip ? 0 : 5, "im_status", vip ? 1 : 0, "free_im_num", 1, "now_free_im_num", 0,
                    "have_im_unlock", 0, "im_forbid_status", 0, "teamp2p_forbid_status", 0,
                    "teamp2p_banner_status", 0, "teamp2p_status", 0);
            UserEndpoints.homeAccess(me, other, access);
            return access;
        });
        // Every message sent through IM is recorded by its sender; a free message is spent per chargeable one.
        s.on("im.user/saverecord", c -> {
            JsonObject me = c.me();
            records.add(json("from", me.get("user_id").getAsString(), "to", c.need("to"), "time", c.dec("time", 0),
                    "type", c.str("type"), "content", c.str("content"), "attach", c.str("attach")));
            return null;
        });
        s.on("im.user/freeim", c -> {
            c.me();
            if (st.user(c.num("user_id", 0)) == null) throw new StubServer.Fail("用户不存在");
            return null;
        });
        s.on("im.redpacket/sendredpacket", c -> {
            JsonObject me = c.me();
            double amount = c.dec("amount", 0);
            if (amount <= 0) throw new StubServer.Fail("请输入红包金额");
            if (st.user(c.num("receive_user", 0)) == null) throw new StubServer.Fail("用户不存在");
            JsonObject order = st.newOrder(me, "800", amount);
            String id = order.get("order_no").getAsString();
            packets.put(id, json("redpacket_id", id, "from", me.get("user_id").getAsString(),
                    "to", c.need("receive_user"), "amount", amount, "desc", c.str("desc"), "received", false));
            return json("redpacket_id", id);
        });
        s.on("im.redpacket/receiveredpacket", c -> {
            JsonObject me = c.me();
            JsonObject packet = packets.get(c.need("redpacket_id"));
            if (packet == null) throw new StubServer.Fail("红包不存在");
            if (!packet.get("to").getAsString().equals(me.get("user_id").getAsString())) {
                throw new StubServer.Fail("这不是给你的红包");
            }
            if (!st.order(packet.get("redpacket_id").getAsString()).get("paid").getAsBoolean()) throw new StubServer.Fail("红包未支付");
            if (packet.get("received").getAsBoolean()) throw new StubServer.Fail("红包已领取");
            packet.addProperty("received", true);
            return null;
        });
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
