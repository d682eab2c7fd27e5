/*
 * Parses an Alipay auth result map: resultStatus is copied across and result_code is pulled from
 * the "&"-separated result string, optionally with surrounding quotes removed. Both fields stay
 * empty strings when the map, a key or the result string is missing.
 */
package com.lanrato.h5gamessdk.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus，以及 result 串（"k=v&k=v"）中的 result_code。
 */
public class AuthResult {

    private String resultStatus = "";
    private String resultCode = "";

    /**
     * @param removeBrackets 值两侧带引号（如 result_code="200"）时去掉引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        String status = rawResult.get("resultStatus");
        resultStatus = status == null ? "" : status;
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // The loop does not stop at the first match, so if result_code appears more than once the
        // last one wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                String value = pair.substring("result_code=".length());
                // Requiring at least two characters keeps a lone quote from being cut to a bad
                // range; for example "200" in quotes becomes 200.
                if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                resultCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
