/*
 * Returns a new mutable map holding the fixed Alipay app-pay fields, the given app id, and a sign
 * type chosen by the flag.
 */
package com.lanrato.h5gamessdk.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝 App 支付的公共请求参数。签名后的订单串由服务器下发，客户端只组装参数表。
 */
public class OrderInfoUtil {

    private OrderInfoUtil() {
    }

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        // true gives RSA2, false gives RSA.
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Uses the device's local time at call time, with a new formatter per call because
        // SimpleDateFormat is not thread-safe.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        return params;
    }
}
