/*
 * Server stand-in: the unified SDK's (com.game.usdk) own servers -- the login check of an H5
 * sign-in token (login-api.example c=sdk-login&a=act_login), order creation
 * (pay-api.example c=order_android_sdk&a=create_order), the anti-addiction query and real-name
 * submission (login-api.example c=anti-addiction), and the data reports (data-report.example
 * c=usdk-report). Answers from the state kept here and from the real-name record and policy that
 * AntiAddiction keeps for both SDKs' servers; reply shape as com.game.usdk's HttpTask
 * expects: {"code":0 (success) or an error code,"msg":..,"data":{...}}.
 */
package stubserver;

import static stubserver.StubServer.reply;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class UsdkRoutes {

    /** One order as the pay server keeps it (the H5 SDK's pay server takes the payment). */
    public static final class Order {
        public final String orderId;
        public final String uid;
        public final Map<String, String> params;
        final YearMonth month = YearMonth.now();

        Order(String orderId, String uid, Map<String, String> params) {
            this.orderId = orderId;
            this.uid = uid;
            this.params = params;
        }
    }

    // ---- state (static: the server runs inside Robolectric's sandbox) ----
    /** H5 uid (puid) -> unified SDK uid. */
    private static final Map<String, String> uidOfPuid = new HashMap<>();
    /** unified SDK uid -> H5 login account. */
    private static final Map<String, String> accountOfUid = new HashMap<>();
    /** app_pst token issued by act_login -> unified SDK uid. */
    private static final Map<String, String> uidOfToken = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<Map<String, String>> reports = new ArrayList<>();
    private static int nextUid = 100001;
    private static int nextOrder = 1;

    private UsdkRoutes() {
    }

    public static synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    static void install(StubServer server) {
        server.route("login-api.example/index.php", "c=sdk-login&a=act_login", UsdkRoutes::verify);
        server.route("pay-api.example/index.php", "c=order_android_sdk&a=create_order", UsdkRoutes::createOrder);
        server.route("login-api.example/index.php", "c=anti-addiction&a=query", UsdkRoutes::antiAddictionQuery);
        server.route("login-api.example/index.php", "c=anti-addiction&a=realname", UsdkRoutes::realName);
        server.route("data-report.example/index.php", "c=usdk-report", UsdkRoutes::report);
    }

    // ---- routes ----

    /** act_login: accepts only a token the H5 login issued, for the uid it was issued to. */
    private static synchronized String verify(StubServer.Request r) {
        String account = H5LoginRoutes.accountOfToken(r.param("ptoken"));
        if (account == null || r.param("puid").isEmpty()) {
            return reply(-2001, "登录校验失败，token无效", new JSONObject());
        }
        String puid = r.param("puid");
        String uid = uidOfPuid.get(puid);
        if (uid == null) {
            uid = String.valueOf(nextUid++);
            uidOfPuid.put(puid, uid);
        }
        accountOfUid.put(uid, account);
        String appPst = UUID.randomUUID().toString().replace("-", "");
        uidOfToken.put(appPst, uid);
        System.out.println("[usdk] act_login ok: uid " + uid + " puid " + puid + " account " + account);

        JSONObject userinfo = new JSONObject();
        userinfo.put("uid", uid);
        userinfo.put("puid", puid);
        userinfo.put("login_account", account);
        JSONObject data = new JSONObject();
        data.put("app_pst", appPst);
        data.put("pdata", "");
        data.put("userinfo", userinfo);
        return reply(0, "ok", data);
    }

    private static synchronized String createOrder(StubServer.Request r) {
        String uid = r.param("uid");
        if (!accountOfUid.containsKey(uid)) {
            return reply(-1, "用户未登录", new JSONObject());
        }
        if (r.param("order_no").isEmpty() || parseInt(r.param("money")) <= 0) {
            return reply(-1, "订单参数错误", new JSONObject());
        }
        int age = AntiAddiction.age(accountOfUid.get(uid));
        if (AntiAddiction.usdkRequired && age < 0) {
            JSONObject data = new JSONObject();
            data.put("myrn", AntiAddiction.myrn);
            return reply(-1001, "根据国家规定，充值前请先完成实名认证", data);
        }
        int limit = AntiAddiction.usdkRequired ? payLimit(age, parseInt(r.param("money")), paidThisMonth(uid)) : 0;
        if (limit != 0) {
            return reply(limit, payLimitMessage(limit), new JSONObject());
        }
        String orderId = "U" + (nextOrder++);
        orders.put(orderId, new Order(orderId, uid, new LinkedHashMap<>(r.params)));

        JSONObject pay = new JSONObject();
        pay.put("order_no", orderId);
        pay.put("money", parseInt(r.param("money")));
        pay.put("game_coin", parseInt(r.param("game_coin")));
        pay.put("subject", r.param("subject"));
        for (String key : new String[] {"uid", "game_id", "sid", "actor_id", "time", "sign", "product_id"}) {
            pay.put(key, r.param(key));
        }
        JSONObject pdata = new JSONObject();
        // paydata is the URL-encoded Base64 text: the H5 SDK encodes it into the pay page's URL
        // query, reads it back with Uri.getQueryParameter and then URLDecoder before Base64.
        String base64 = Base64.getEncoder().encodeToString(pay.toJSONString().getBytes(StandardCharsets.UTF_8));
        pdata.put("paydata", urlEncode(base64));
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        data.put("pdata", pdata);
        return reply(0, "ok", data);
    }

    private static synchronized String antiAddictionQuery(StubServer.Request r) {
        String uid = uidOfToken.get(r.param("token"));
        if (uid == null || !uid.equals(r.param("uid"))) {
            return reply(-1, "token无效", new JSONObject());
        }
        JSONObject data = new JSONObject();
        String account = accountOfUid.get(uid);
        if (AntiAddiction.usdkRequired && AntiAddiction.age(account) < 0) {
            data.put("status", 1);
            data.put("myrn", AntiAddiction.myrn);
        } else if (AntiAddiction.usdkRequired && AntiAddiction.playTimeUsedUp(account)) {
            data.put("status", 2);
            data.put("title", "防沉迷提示");
            data.put("content", "您今日的游戏时间已用完");
            data.put("desc", "根据国家规定，未成年人仅可在规定时间内进行游戏");
        } else {
            data.put("status", 0);
        }
        data.put("interval", AntiAddiction.queryInterval);
        return reply(0, "ok", data);
    }

    private static synchronized String realName(StubServer.Request r) {
        String uid = uidOfToken.get(r.param("token"));
        if (uid == null || !uid.equals(r.param("uid"))) {
            return reply(-1, "token无效", new JSONObject());
        }
        String idcard = r.param("idcard");
        if (r.param("name").isEmpty() || AntiAddiction.ageOf(idcard) < 0) {
            return reply(-1, "身份证号码格式不正确", new JSONObject());
        }
        AntiAddiction.setIdCard(accountOfUid.get(uid), idcard);
        System.out.println("[usdk] real name done: uid " + uid);
        return reply(0, "实名认证成功", new JSONObject());
    }

    private static synchronized String report(StubServer.Request r) {
        reports.add(new LinkedHashMap<>(r.params));
        JSONObject data = new JSONObject();
        data.put("count", reports.size());
        return reply(0, "ok", data);
    }

    /**
     * The pay rule for minors, as the messages below state it: under 8 no pay; 8 to 16 at most 50
     * yuan a pay and 200 a month; 16 to 18 at most 100 a pay and 400 a month. 0: the pay may go on.
     */
    private static int payLimit(int age, int money, int monthPaid) {
        if (age < 0 || age >= 18) {
            return 0;
        } else if (age < 8) {
            return -1002;
        } else if (age < 16) {
            return money > 50 ? -1003 : monthPaid + money > 200 ? -1004 : 0;
        }
        return money > 100 ? -1005 : monthPaid + money > 400 ? -1006 : 0;
    }

    /** The money of the user's orders made this month that the pay server knows to be paid. */
    private static int paidThisMonth(String uid) {
        int total = 0;
        for (Order o : orders.values()) {
            if (o.uid.equals(uid) && o.month.equals(YearMonth.now())
                    && (H5PayRoutes.isPaid(o.orderId) || H5PayRoutes.isPaid(o.params.get("order_no")))) {
                total += parseInt(o.params.get("money"));
            }
        }
        return total;
    }

    private static String payLimitMessage(int code) {
        switch (code) {
            case -1002:
                return "根据国家规定，未满8周岁的用户不能充值";
            case -1003:
                return "根据国家规定，8至16周岁的用户单次充值不能超过50元";
            case -1004:
                return "根据国家规定，8至16周岁的用户每月充值不能超过200元";
            case -1005:
                return "根据国家规定，16至18周岁的用户单次充值不能超过100元";
            default:
                return "根据国家规定，16至18周岁的用户每月充值不能超过400元";
        }
    }

    private static String urlEncode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
