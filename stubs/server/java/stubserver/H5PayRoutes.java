/*
 * Server stand-in: the H5 SDK's (com.lanrato) pay and data servers -- order creation and the
 * Alipay order string (paysdk.vendor.example c=h5sdk), order status (apipayh5.vendor.example
 * c=order_android_sdk&a=get_order_status), real-name submission and the anti-addiction push
 * (mysdk.vendor.example), the role data reports and online ping (pushdata.vendor.example,
 * datain.*), and the voucher count (apipay.vendor.example c=rebate&a=list). Answers from the
 * state kept here and from the real-name record, play time and policy that AntiAddiction keeps;
 * reply shape {"code":1 (success) or an error code,"msg":..,"data":..}.
 * Orders stay unpaid unless a test calls markPaid.
 */
package stubserver;

import static stubserver.StubServer.reply;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class H5PayRoutes {

    private static final String PAY = "paysdk.vendor.example/paygate.php";
    private static final String STATUS = "apipayh5.vendor.example/index.php";
    private static final String SDK = "mysdk.vendor.example/index.php";
    private static final String PUSH_DATA = "pushdata.vendor.example/";

    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5·]{2,8}");

    // ---- state (static: the server runs inside Robolectric's sandbox) ----
    /** order_id -> fields of create_order. */
    private static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    /** order numbers (the game's or the pay page's) a test marked paid. */
    private static final Set<String> paidOrderNos = new HashSet<>();
    private static final Map<String, Integer> vouchersOf = new HashMap<>();
    private static final List<String> reports = new ArrayList<>();
    private static int nextOrder = 1;

    private H5PayRoutes() {
    }

    // ---- for tests and for the other routes ----
    public static synchronized void reset() {
        orders.clear();
        paidOrderNos.clear();
        vouchersOf.clear();
        reports.clear();
    }

    /** Marks an order number (the game's or the pay page's) paid. */
    public static synchronized void markPaid(String orderNo) {
        paidOrderNos.add(orderNo);
    }

    static synchronized boolean isPaid(String orderNo) {
        return paidOrderNos.contains(orderNo);
    }

    public static synchronized void setVouchers(String account, int count) {
        vouchersOf.put(account, count);
    }

    /** The orders created so far, oldest first. */
    public static synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders.values());
    }

    static void install(StubServer server) {
        server.route(PAY, "c=h5sdk&a=create_order", H5PayRoutes::createOrder);
        server.route(PAY, "c=h5sdk&a=go_pay", H5PayRoutes::goPay);
        server.route(STATUS, "c=order_android_sdk&a=get_order_status", H5PayRoutes::orderStatus);
        server.route(SDK, "c=user-userinfo&a=act_real_name", H5PayRoutes::realName);
        server.route(SDK, "c=api-push&a=send", H5PayRoutes::push);
        server.route("apipay.vendor.example/api.php", "c=rebate&a=list", H5PayRoutes::vouchers);
        server.route(PUSH_DATA, "c=h5-entergame", H5PayRoutes::report);
        server.route(PUSH_DATA, "c=h5-push&a=enter_game_server", H5PayRoutes::report);
        server.route(PUSH_DATA, "c=h5-push&a=enter_game_after", H5PayRoutes::report);
        server.route(PUSH_DATA, "c=h5-push&a=create_role", H5PayRoutes::report);
        server.route("datain.eventhub.example/api/v1/gn/yd/game/event", "", H5PayRoutes::report);
        server.route("datain.datahub.example/api/v1/gn/sqw/platform/online", "", H5PayRoutes::online);
    }


    private static synchronized String createOrder(StubServer.Request r) {
        String account = H5LoginRoutes.accountOfToken(r.param("token"));
        if (account == null) {
            return reply(-1, "登录已失效，请重新登录", null);
        }
        double money;
        try {
            money = Double.parseDouble(r.param("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0 || r.param("order_no").isEmpty()) {
            return reply(-2, "订单参数错误", null);
        }
        if (AntiAddiction.h5Required) {
            int age = AntiAddiction.age(account);
            if (age < 0) {
                return reply(H5LoginRoutes.isGuest(account) ? -25 : -24, "根据国家规定，充值前请先完成实名认证", null);
            } else if (age < 8) {
                return reply(10001, "根据国家规定，未满8周岁的用户不能充值", null);
            } else if (age < 16 && money > 50) {
                return reply(10002, "根据国家规定，8至16周岁的用户单次充值不能超过50元", null);
            } else if (age < 18 && money > 100) {
                return reply(10003, "根据国家规定，16至18周岁的用户单次充值不能超过100元", null);
            }
        }
        String orderId = "H5" + (100000 + nextOrder++);
        Map<String, String> order = new LinkedHashMap<>(r.params);
        order.put("order_id", orderId);
        order.put("account", account);
        orders.put(orderId, order);
        System.out.println("[h5pay] order " + orderId + " for " + account + ": " + r.param("order_no") + " " + r.param("money"));
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        return reply(1, "ok", data);
    }

    /** The Alipay order string, made from the order. */
    private static synchronized String goPay(StubServer.Request r) {
        Map<String, String> order = orders.get(r.param("order_id"));
        if (order == null) {
            return reply(-1, "订单不存在", null);
        }
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.get("order_id"));
        biz.put("total_amount", order.get("money"));
        biz.put("subject", order.get("subject"));
        String orderString = "app_id=h5stub&biz_content=" + biz.toJSONString()
                + "&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&version=1.0&sign=stub-"
                + Integer.toHexString(biz.toJSONString().hashCode());
        return reply(1, "ok", orderString);
    }

    private static synchronized String orderStatus(StubServer.Request r) {
        if (paidOrderNos.contains(r.param("order_no"))) {
            return reply(1, "支付成功", null);
        }
        return reply(0, "订单未支付", null);
    }

    private static synchronized String realName(StubServer.Request r) {
        String account = H5LoginRoutes.accountOfToken(r.param("token"));
        if (account == null) {
            return reply(-1, "登录已失效，请重新登录", null);
        }
        String name = r.param("true_name");
        String idCard = r.param("id_card");
        if (!NAME.matcher(name).matches()) {
            return reply(-2, "请填写正确的姓名", null);
        }
        if (AntiAddiction.ageOf(idCard) < 0) {
            return reply(-3, "身份证号码格式不正确", null);
        }
        AntiAddiction.setIdCard(account, idCard);
        return reply(1, "实名认证成功", null);
    }

    /** Anti-addiction push: where a real name is required, a notice once the play time is used up. */
    private static synchronized String push(StubServer.Request r) {
        String account = H5LoginRoutes.accountOfToken(r.param("token"));
        if (account == null) {
            return reply(-1, "登录已失效，请重新登录", null);
        }
        JSONObject notice = new JSONObject(true);
        if (AntiAddiction.h5Required && AntiAddiction.playTimeUsedUp(account)) {
            boolean named = AntiAddiction.age(account) >= 0;
            notice.put("type", 1);
            notice.put("title", "防沉迷提示");
            notice.put("content", named ? "您今日的游戏时间已用完" : "您的游戏体验时间已用完");
            notice.put("desc", named ? "根据国家规定，未成年人仅可在规定时间内进行游戏" : "根据国家规定，请完成实名认证后继续游戏");
        } else {
            notice.put("type", 0);
        }
        return reply(1, "ok", notice);
    }

    private static synchronized String vouchers(StubServer.Request r) {
        String account = H5LoginRoutes.accountOfToken(r.param("token"));
        if (account == null) {
            return reply(-1, "登录已失效，请重新登录", null);
        }
        JSONObject data = new JSONObject();
        data.put("count", vouchersOf.getOrDefault(account, 0));
        return reply(1, "ok", data);
    }

    /** The online ping: its online_time counts to the account's play time of the day. */
    private static synchronized String online(StubServer.Request r) {
        String account = H5LoginRoutes.accountOfToken(r.param("token"));
        if (account != null && r.param("online_time").matches("\\d{1,6}")) {
            AntiAddiction.played(account, Integer.parseInt(r.param("online_time")));
        }
        return report(r);
    }

    private static synchronized String report(StubServer.Request r) {
        reports.add(r.host + r.path + " " + r.params.get("data_type"));
        JSONObject data = new JSONObject();
        data.put("received", reports.size());
        return reply(1, "ok", data);
    }
}
