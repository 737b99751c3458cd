/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): the wallet (coin balance, income and
 * red-packet money, their bills, exchange to coins, the Alipay account, withdrawals), the points mall, the VIP
 * page and the unified payment. A balance that covers the price pays the order at once and takes the coins.
 * Otherwise payment makes an unpaid order and hands back what the Alipay or WeChat SDK would take; no SDK can
 * pay here, so the pay result stays unpaid until a test calls StubServer.markPaid, which stands for the
 * payment notice: only then does the order take effect (coins for a recharge, membership for VIP, the album or WeChat an
 * unlock names). The user's money lives on
 * the user object ("balance", "profit", "profit_avail", "cash", "cash_avail", "integral", ...).
 */
package com.garlavo.liudao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.garlavo.liudao.stubserver.StubServer.json;

final class WalletEndpoints {
    /** The pay channel of the coin balance. */
    private static final String BALANCE = "balance";

    private WalletEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        JsonObject w = st.obj("wallet");
        st.onPaid.add(order -> fulfil(st, w, st.user(order.get("user_id").getAsInt()), order));
        s.on("account.wallet/balance", c -> {
            JsonObject me = c.me();
            return json("balance", num(me, "balance"), "profit", num(me, "profit"), "cash", num(me, "cash"),
                    "profit_avail", num(me, "profit_avail"), "cash_avail", num(me, "cash_avail"),
                    "has_face", (int) num(me, "has_face"), "account", me.get("account"), "realname", me.get("realname"),
                    "recharge_meal", w.get("recharge_meal"), "payments", w.get("payments"));
        });
        s.on("account.wallet/exchange", c -> {
            JsonObject me = c.me();
            int type = c.num("type", 0);
            double amount = take(me, type, c.dec("amount", 0));
            me.addProperty("balance", num(me, "balance") + amount);
            log(me, "wallet_log", json("type", type + 1, "cg_type", 2, "change", money(-amount), "remark", "兑换金币"));
            log(me, "wallet_log", json("type", 1, "cg_type", 1, "change", money(amount), "remark", "兑换金币"));
            return null;
        });
        // Bills: 1 coins, 2 income, 3 red-packet money (income and red-packet money are types 1 and 2 elsewhere).
        s.on("account.wallet/accountlog", c -> {
            int type = c.num("type", 1);
            List<JsonElement> bills = new ArrayList<>();
            for (JsonElement e : list(c.me(), "wallet_log")) {
                if (e.getAsJsonObject().get("type").getAsInt() == type) bills.add(e);
            }
            return c.page(bills);
        });
        s.on("account.wallet/bindaccount", c -> {
            JsonObject me = c.me();
            me.addProperty("account", c.need("account"));
            me.addProperty("realname", c.need("realname"));
            if (c.str("face_img") != null && !c.str("face_img").isEmpty()) me.addProperty("has_face", 1);
            return null;
        });
        s.on("account.wallet/withdrawInfo", c -> {
            JsonObject me = c.me();
            int type = c.num("type", 1);
            return json("amount", num(me, type == 1 ? "profit_avail" : "cash_avail"), "poundage", 0.0,
                    "account", me.get("account"), "realname", me.get("realname"), "rule", w.get("withdraw_rule"),
                    "status", 0, "type", type);
        });
        s.on("account.wallet/submitwithdraw", c -> {
            JsonObject me = c.me();
            if (!me.has("account")) throw new StubServer.Fail("请先绑定支付宝账号");
            int type = c.num("type", 0);
            double amount = take(me, type, c.dec("amount", 0));
            log(me, "withdrawals", json("withdraw_id", String.valueOf(list(me, "withdrawals").size() + 1),
                    "amount", amount, "poundage", 0.0, "account", me.get("account"),
                    "title", type == 1 ? "收益提现" : "红包提现", "remark", "", "status", 0, "type", type));
            log(me, "wallet_log", json("type", type + 1, "cg_type", 2, "change", money(-amount), "remark", "提现"));
            return null;
        });
        s.on("account.wallet/withdrawhistory", c -> c.page(all(list(c.me(), "withdrawals"))));

        s.on("account.integral/home", c -> c.page(all(w.getAsJsonArray("goods"))));
        s.on("account.integral/exchange", c -> {
            JsonObject me = c.me();
            JsonObject goods = find(w.getAsJsonArray("goods"), "goods_id", c.need("goods_id"));
            if (goods == null || goods.get("available").getAsInt() != 1) throw new StubServer.Fail("商品不可兑换");
            int cost = goods.get("integral").getAsInt();
            int have = (int) num(me, "integral");
            if (have < cost) throw new StubServer.Fail("积分不足");
            me.addProperty("integral", have - cost);
            goods.addProperty("exchange_num", goods.get("exchange_num").getAsInt() + 1);
            log(me, "integral_log", json("cg_type", 2, "change", "-" + cost, "remark", "兑换" + goods.get("title").getAsString()));
            return null;
        });
        s.on("account.integral/integrallog", c -> c.page(all(list(c.me(), "integral_log"))));

        s.on("account.vip/mainpage", c -> {
            JsonObject me = c.me();
            long expire = vipExpire(me);
            long left = Math.max(0, expire - System.currentTimeMillis() / 1000);
            return json("nickname", me.get("nickname"), "headimg", me.get("headimg"), "is_vip", me.get("is_vip"),
                    "left_days", String.valueOf((left + 86399) / 86400), "vip_expire", expire,
                    "privileges", StartEndpoints.privileges(st, me).get("privileges"), "meals", w.get("vip_meals"),
                    "button_display_type", w.get("button_display_type"), "meals_display_type", w.get("meals_display_type"));
        });

        // A balance that covers the price pays from the coins (pay_mode 1, channel "balance", no outside way is
        // offered); else the whole price is paid outside (pay_mode 2). Coins are not bought with coins (100).
        s.on("account.account/getpayments", c -> {
            JsonObject me = c.me();
            String category = c.need("category");
            double price = price(st, w, category, c.str("business_id"));
            boolean coins = byBalance(me, category, price);
            return json("client", 1, "business_id", c.str("business_id"),
                    "default_channel", coins ? BALANCE : w.getAsJsonArray("payments").get(0).getAsJsonObject().get("channel"),
                    "pay_mode", coins ? 1 : 2, "title", "订单支付", "price", price, "actual_price", price, "balance", num(me, "balance"),
                    "balance_reduce", coins ? price : 0.0, "extra", coins ? 0.0 : price, "list", coins ? new JsonArray() : w.get("payments"));
        });
        // Paid from the balance, the order is paid at once (its payment takes effect) and the answer has no
        // Alipay or WeChat data; paid outside, it stays unpaid until the payment notice (a test's markPaid).
        s.on("account.account/paybusiness", c -> {
            JsonObject me = c.me();
            String category = c.need("category");
            String channel = c.need("channel");
            double price = price(st, w, category, c.str("business_id"));
            boolean coins = BALANCE.equals(channel);
            if (coins && !byBalance(me, category, price)) throw new StubServer.Fail("余额不足");
            if (!coins && find(w.getAsJsonArray("payments"), "channel", channel) == null) throw new StubServer.Fail("不支持的支付方式");
            // A red packet's order is made with the packet (ChatEndpoints): paying the packet pays that order.
            JsonObject order = "800".equals(category) ? packet(st, c.str("business_id")) : st.newOrder(me, category, price);
            order.addProperty("business_id", c.str("business_id"));
            String no = order.get("order_no").getAsString();
            String amount = money(order.get("amount").getAsDouble());
            if (coins) {
                me.addProperty("balance", num(me, "balance") - price);
                log(me, "wallet_log", json("type", 1, "cg_type", 2, "change", money(-price), "remark", "余额支付"));
                st.markPaid(no);
            }
            return json("order_sn", no, "pay_sign", "alipay".equals(channel) ? "out_trade_no=" + no + "&total_amount=" + amount : null,
                    "mch_pay", "wxpay".equals(channel) ? json("appid", "", "partnerid", "", "prepayid", no, "package", "Sign=WXPay",
                            "noncestr", no, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "") : null);
        });
        s.on("account.account/getpayresult", c -> {
            JsonObject me = c.me();
            JsonObject order = st.order(c.need("order_sn"));
            if (order == null || order.get("user_id").getAsInt() != me.get("user_id").getAsInt()) throw new StubServer.Fail("订单不存在");
            if (!order.get("paid").getAsBoolean()) throw new StubServer.Fail("订单未支付");
            return null;
        });
    }

    /** Whether the user's coins pay for the order (not a recharge of coins). */
    private static boolean byBalance(JsonObject me, String category, double price) {
        return !"100".equals(category) && num(me, "balance") >= price;
    }

    /**
     * What a paid order gives: coins for a recharge (100), membership for VIP (500), what an unlock names (300 an
     * album, "userId:index"; 400 WeChat and the chat, "userId:im", the owner earning the price); other kinds pay a
     * business the app tracks.
     */
    private static void fulfil(Store st, JsonObject w, JsonObject me, JsonObject order) {
        JsonElement business = order.get("business_id");
        String businessId = business == null || business.isJsonNull() ? null : business.getAsString();
        String kind = order.get("kind").getAsString();
        if ("100".equals(kind)) {
            double coins = find(w.getAsJsonArray("recharge_meal"), "meal_id", businessId).get("balance").getAsDouble();
            me.addProperty("balance", num(me, "balance") + coins);
            log(me, "wallet_log", json("type", 1, "cg_type", 1, "change", money(coins), "remark", "充值"));
        } else if ("500".equals(kind)) {
            long now = System.currentTimeMillis() / 1000;
            long from = Math.max(now, vipExpire(me));
            int days = find(w.getAsJsonArray("vip_meals"), "id", businessId).get("circle").getAsInt();
            me.addProperty("vip_expire", dateTime().format(new Date((from + days * 86400L) * 1000)));
            me.addProperty("is_vip", 1);
        } else if ("300".equals(kind) || "400".equals(kind)) {
            boolean album = "300".equals(kind);
            JsonObject owner = UserEndpoints.unlock(st, me, album ? "album" : "wechat", businessId);
            if (owner == null || owner == me) return;
            // the owner earns the price: income, its bill (type 2) and a notice of it (type 7)
            double amount = order.get("amount").getAsDouble();
            owner.addProperty("profit", num(owner, "profit") + amount);
            owner.addProperty("profit_avail", num(owner, "profit_avail") + amount);
            log(owner, "wallet_log", json("type", 2, "cg_type", 1, "change", money(amount), "remark", album ? "相册解锁" : "微信解锁"));
            MessageEndpoints.post(st, owner.get("user_id").getAsString(), 7, 0, me, json("content",
                    (album ? "解锁了你的相册" : "解锁了你的微信") + "，收益 " + money(amount), "status", 0));
        }
    }

    /** A red packet's order: its id is the packet's (ChatEndpoints). */
    private static JsonObject packet(Store st, String redPacketId) {
        JsonObject order = st.order(redPacketId);
        if (order == null || !"800".equals(order.get("kind").getAsString())) throw new StubServer.Fail("红包不存在");
        return order;
    }

    /**
     * The price of an order: the chosen package for a recharge or VIP, a break task's reward (600) or its raise (601), an
     * album's unlock (300, "userId:index") the price its owner set, else the category's price.
     */
    private static double price(Store st, JsonObject w, String category, String businessId) {
        JsonObject owner = "300".equals(category) && businessId != null && businessId.matches("\\d+:[1-4]") ? st.user(Integer.parseInt(businessId.split(":")[0])) : null;
        double set = owner == null ? 0 : UserEndpoints.albumPrice(owner, Integer.parseInt(businessId.split(":")[1]));
        if (set > 0) return set;
        if ("600".equals(category)) return DynamicEndpoints.find(DynamicEndpoints.list(st, "breaks"), "task_id", businessId, "破冰不存在").get("reward").getAsDouble();
        if ("800".equals(category)) return packet(st, businessId).get("amount").getAsDouble();
        if ("601".equals(category)) return DynamicEndpoints.find(DynamicEndpoints.list(st, "break_raises"), "order_id", businessId, "订单不存在").get("price").getAsDouble();
        if ("100".equals(category) || "500".equals(category)) {
            JsonObject meal = "100".equals(category) ? find(w.getAsJsonArray("recharge_meal"), "meal_id", businessId)
                    : find(w.getAsJsonArray("vip_meals"), "id", businessId);
            if (meal == null) throw new StubServer.Fail("参数错误: business_id");
            return meal.get("price").getAsDouble();
        }
        JsonObject prices = w.getAsJsonObject("prices");
        if (!prices.has(category)) throw new StubServer.Fail("参数错误: category");
        return prices.get(category).getAsDouble();
    }

    /** Takes an amount from the available income (type 1) or red-packet money (type 2), and from its total. */
    private static double take(JsonObject me, int type, double amount) {
        if (type != 1 && type != 2) throw new StubServer.Fail("参数错误: type");
        String total = type == 1 ? "profit" : "cash";
        if (amount <= 0 || amount > num(me, total + "_avail")) throw new StubServer.Fail("可用金额不足");
        me.addProperty(total + "_avail", num(me, total + "_avail") - amount);
        me.addProperty(total, num(me, total) - amount);
        return amount;
    }

    /** The user's VIP expiry in seconds; the user keeps it as the user info reads it, a date-time text. */
    private static long vipExpire(JsonObject me) {
        try {
            return me.has("vip_expire") ? dateTime().parse(me.get("vip_expire").getAsString()).getTime() / 1000 : 0;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static SimpleDateFormat dateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    }

    static double num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static JsonArray list(JsonObject me, String name) {
        if (!me.has(name)) me.add(name, new JsonArray());
        return me.getAsJsonArray(name);
    }

    private static List<JsonElement> all(JsonArray array) {
        List<JsonElement> out = new ArrayList<>();
        array.forEach(out::add);
        return out;
    }

    /** Adds an entry, newest first, with its id and time. */
    static void log(JsonObject me, String name, JsonObject entry) {
        JsonArray old = list(me, name);
        entry.addProperty("log_id", String.valueOf(old.size() + 1));
        entry.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        JsonArray now = new JsonArray();
        now.add(entry);
        now.addAll(old);
        me.add(name, now);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }
}
