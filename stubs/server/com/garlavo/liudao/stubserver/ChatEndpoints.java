/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the endpoints chat needs, the
 * customer-service questions, a user's access as the user home's chat button and the chat screen read it
 * (UserAccessEntity, worked out from the two users: VIP, sex, what is unlocked or granted, the free messages
 * spent between them, their 1-on-1 team), the record of IM messages sent, and red packets (the current
 * 1-on-1 team between two users is TeamEndpoints'). A red packet costs money: it is sent with an unpaid order
 * (category "800"), which is the order its payment pays (WalletEndpoints), and can be opened by its receiver
 * only once that order is paid, when its money is the receiver's (cash, logged as red-packet money). The IM
 * service's user profiles are this server's users (name, avatar, sex) and the notice accounts (named as the
 * message centres they open), as the real server writes them there; it sends through the IM as well (im).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.garlavo.liudao.stubserver.StartEndpoints.flag;
import static com.garlavo.liudao.stubserver.StubServer.json;

final class ChatEndpoints {
    /** The free messages a man without VIP may send to one user before the chat asks for an unlock. */
    private static final int FREE_IM = 2;
    /** The app's teamp2p_status (WechatUnlockViewModel) of a 1-on-1 team's team_status (TeamEndpoints). */
    private static final Map<Integer, Integer> TEAM_STATUS = Map.ofEntries(Map.entry(101, 1), Map.entry(221, 2),
            // accepted (at its time or a new one), a cancel asked of the other side, the gift's turn, done
            Map.entry(202, 3), Map.entry(122, 3), Map.entry(-112, 3), Map.entry(-211, 3), Map.entry(133, 3),
            Map.entry(131, 3), Map.entry(132, 3),
            // withdrawn, cancelled, a new time refused
            Map.entry(-104, 4), Map.entry(-113, 4), Map.entry(-114, 4), Map.entry(-215, 4), Map.entry(-216, 4),
            Map.entry(-123, 4), Map.entry(-203, 5));

    private ChatEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        Map<String, JsonObject> packets = new HashMap<>();
        List<JsonObject> records = s.imRecords;
        UserService.setProfiles(account -> {
            String notice = MessageEndpoints.noticeName(account);
            if (notice != null) return new UserService.Profile(account, notice, null, GenderEnum.UNKNOWN);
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
            String myId = me.get("user_id").getAsString(), otherId = other.get("user_id").getAsString();
            int sent = freeSpent(me, otherId);
            // the other has written to me (a free message) or unlocked the chat with me: I may answer
            boolean written = freeSpent(other, myId) > 0 || UserEndpoints.unlocked(me, otherId).contains(new JsonPrimitive("chat"));
            JsonObject team = null;
            for (JsonElement e : st.list("p2p_teams")) {
                JsonObject p = e.getAsJsonObject();
                String a = p.get("invitor").getAsString(), b = p.get("invitee").getAsString();
                if (a.equals(myId) && b.equals(otherId) || a.equals(otherId) && b.equals(myId)) team = p;
            }
            // The app's team state: 1 waiting for the invitee, 2 a new time to confirm, 3 came off, 4 cancelled, 5 refused.
            int teamStatus = team == null ? 0 : TEAM_STATUS.getOrDefault(team.get("team_status").getAsInt(), 0);
            boolean underWay = teamStatus == 1 || teamStatus == 2;
            boolean teams = flag(st.obj("config").getAsJsonObject("display"), "teamp2p");
            // The other shows WeChat only after a 1-on-1 team (privacy show_wechat 2): one is invited to a team.
            boolean teamOnly = teams && other.has("show_wechat") && other.get("show_wechat").getAsInt() == 2;
            // The chat is open: unlocked (a privilege, a granted exchange), a message from the other to answer,
            // a team that came off, or the viewer's VIP. Else a man has free messages (button 5), a team-only
            // user is invited to a team (3; 4, to its chat, while one is under way), and the rest get button 1:
            // the team's state, the VIP or unlock dialog, or a woman's partner invite (the app tells them apart).
            // The app spends a free message (im.user/freeim) for each but the last, which it answers with
            // e_im_tips instead: they are used up once FREE_IM - 1 are spent.
            boolean open = UserEndpoints.unlocked(other, myId).contains(new JsonPrimitive("chat")) || written || teamStatus == 3;
            boolean vip = flag(me, "is_vip");
            int button = open || vip ? 1 : teamOnly ? (underWay ? 4 : 3)
                    : !underWay && me.get("sex").getAsInt() == 1 && sent < FREE_IM - 1 ? 5 : 1;
            String pronoun = other.get("sex").getAsInt() == 2 ? "她" : "他";
            JsonObject access = json("user_id", otherId, "sex", other.get("sex"),
                    "grade", 1, "is_vip", other.get("is_vip"), "album_auth", other.get("album_auth"),
                    "rank", other.get("rank"), "to_attribute", other.get("attribute"),
                    "wechat", null, "show_wechat", 0, "qq_sn", other.get("qq_sn"),
                    "is_chat", MineEndpoints.follows(me, other) && MineEndpoints.follows(other, me) ? 1 : 0,
                    "have_message_me", written ? 1 : 0, "e_im_tips", "免费消息已用完，解锁后可继续聊天",
                    "im_forbid_status", 0, "teamp2p_forbid_status", 0, "teamp2p_status", teamStatus,
                    "create_teamp2p_user", team != null && team.get("invitor").getAsString().equals(myId) ? 0 : 1,
                    "p2p_id", team == null ? null : team.get("p2p_id").getAsString(), "team_success_status", teamStatus == 3 ? 1 : 0,
                    "wechat_must_teamp2p", teamOnly ? 1 : 0, "teamp2p_banner_status", teams && !vip ? (open ? 1 : 2) : 0,
                    "teamp2p_banner_text", "邀" + pronoun + "一对一组队", "teamp2p_title_text", "邀请" + pronoun + "一对一组队",
                    "teamp2p_button_text", "发送邀请", "wechat_money", st.obj("wallet").getAsJsonObject("prices").get("400"));
            UserEndpoints.homeAccess(me, other, access);
            access.addProperty("button_type", button);
            // The chat button's image per button_type and the chat's unlock bar, placeholders served from files/.
            access.addProperty("button_img", WebEndpoints.fileUrl(s, "files/access_button_" + button + ".png"));
            access.addProperty("im_button_img", WebEndpoints.fileUrl(s, "files/access_im_button.png"));
            access.addProperty("im_status", open || vip || button == 5 ? 1 : 0);
            access.addProperty("free_im_num", FREE_IM);
            access.addProperty("now_free_im_num", sent);
            access.addProperty("have_im_unlock", open ? 1 : 0);
            if (teamOnly && access.get("show_wechat").getAsInt() == 0) {
                access.addProperty("show_wechat", teamStatus == 3 ? 1 : 2);
                if (teamStatus == 3) access.add("wechat", other.get("wechat"));
            }
            return access;
        });
        // Every message sent through IM is recorded by its sender; a free message is spent per chargeable one.
        s.on("im.user/saverecord", c -> {
            JsonObject me = c.me();
            records.add(json("from", me.get("user_id").getAsString(), "to", c.need("to"), "time", c.dec("time", 0),
                    "type", c.str("type"), "content", c.str("content"), "attach", c.str("attach")));
            return null;
        });
        // A free message to the user is spent (counted on the sender's "free_im", by user).
        s.on("im.user/freeim", c -> {
            JsonObject me = c.me();
            if (st.user(c.num("user_id", 0)) == null) throw new StubServer.Fail("用户不存在");
            if (!me.has("free_im")) me.add("free_im", new JsonObject());
            me.getAsJsonObject("free_im").addProperty(c.need("user_id"), freeSpent(me, c.need("user_id")) + 1);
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
            double amount = packet.get("amount").getAsDouble();
            me.addProperty("cash", WalletEndpoints.num(me, "cash") + amount);
            me.addProperty("cash_avail", WalletEndpoints.num(me, "cash_avail") + amount);
            WalletEndpoints.log(me, "wallet_log", json("type", 3, "cg_type", 1, "change", WalletEndpoints.money(amount), "remark", "红包"));
            return null;
        });
    }

    /**
     * Sends a message through the IM in the name of from (a user or a notice account) to the user to, as the real
     * server does with the IM server's API: a text, or a custom message with the app's envelope {type, data}
     * (attach); returns its id.
     */
    static String im(String from, String to, String text, JsonObject attach) {
        IMMessage m = new IMMessage(UUID.randomUUID().toString().replace("-", ""), to, SessionTypeEnum.P2P,
                attach == null ? MsgTypeEnum.text : MsgTypeEnum.custom, System.currentTimeMillis());
        m.setContent(text);
        String json = attach == null ? null : attach.toString();
        if (json != null) m.setAttachment(send -> json);
        NIMSDK.getMsgService().sendFromServer(from, m);
        return m.getUuid();
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** How many free messages user u has spent on the user of the id. */
    private static int freeSpent(JsonObject u, String userId) {
        return u.has("free_im") && u.getAsJsonObject("free_im").has(userId) ? u.getAsJsonObject("free_im").get(userId).getAsInt() : 0;
    }
}
