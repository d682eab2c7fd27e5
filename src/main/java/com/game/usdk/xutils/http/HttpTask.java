/*
 * Sends form-encoded POST requests on a fresh background thread and delivers the outcome on the
 * main thread through the Handler built in the constructor. post runs doPost to build the body and
 * read the reply. dispatch then parses the reply as a JSON object and picks onSuccess, onError or
 * onNetError. Any exception from doPost, including a non-200 status, becomes onNetError. No
 * callback method is invoked on the worker thread.
 */
package com.game.usdk.xutils.http;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 统一SDK的 HTTP 请求：表单 POST，在后台线程执行，回调切回主线程。
 * <p>
 * 服务器回复的约定格式(SDK 各接口相同)：
 * <pre>{"code":0,"msg":"...","data":{...}}</pre>
 * code 为 0 表示成功，回调 onSuccess(data 的文本, url)；其他 code 回调 onError(code, msg, data 的文本)。
 */
public class HttpTask {

    /**
     * Applied to both connect and read, in milliseconds, so each phase of a request can wait about
     * 10 s.
     */
    private static final int TIMEOUT = 10000;

    private final Handler mainHandler;

    public HttpTask(Context context) {
        // Bound to the main looper of the given context, so every callback below runs on the main
        // thread, whichever thread called post.
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Each call starts its own thread named GameUSDK-http; there is no queue and no cancellation.
     */
    public void post(final String url, final Map<String, String> params, final GameUSDKCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    reply = doPost(url, params);
                } catch (Exception e) {
                    LoggerU.e("HttpTask post failed, url:" + url + ", " + e);
                    // The exception message is appended to the user-facing text; a 500 status, for
                    // example, gives 网络异常，请稍后重试(HTTP 500).
                    final String msg = "网络异常，请稍后重试(" + e.getMessage() + ")";
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNetError(msg);
                        }
                    });
                    return;
                }
                dispatch(url, reply, callback);
            }
        }, "GameUSDK-http").start();
    }

    /**
     * Runs on the worker thread; only the callback invocation is posted to the main thread.
     */
    private void dispatch(final String url, String reply, final GameUSDKCallback callback) {
        LoggerU.d("HttpTask reply, url:" + url + ", " + reply);
        JSONObject obj = null;
        try {
            // Anything other than a JSON object, such as an array, a bare number or unparsable
            // text, leaves obj null.
            Object parsed = JSON.parse(reply);
            if (parsed instanceof JSONObject) {
                obj = (JSONObject) parsed;
            }
        } catch (Exception e) {
            LoggerU.e("HttpTask reply is not json: " + e);
        }
        // A reply without a code key counts as a data error and goes to onNetError, not onError.
        if (obj == null || !obj.containsKey("code")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNetError("数据异常");
                }
            });
            return;
        }
        // data is read as text. For {"code":0,"msg":"ok","data":{"a":1}}, onSuccess gets {"a":1}
        // with the url as tag, while an absent data gives null.
        final int code = obj.getIntValue("code");
        final String msg = obj.getString("msg");
        final String data = obj.getString("data");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(data, url);
                } else {
                    callback.onError(code, msg, data);
                }
            }
        });
    }

    /**
     * Builds the body from params, skipping any entry with a null key or value. Pairs are joined
     * with & and both sides are URL-encoded as UTF-8, so {name: "a b"} yields name=a+b. Pair order
     * follows the map's iteration order, and a null or empty map posts an empty body.
     */
    private static String doPost(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            // A non-200 status is thrown as an IOException, so post reports it as a network error
            // and the body is never read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // The reply is collected as bytes and decoded as UTF-8 only at the end, so multi-byte
            // characters split across 4096-byte reads stay intact.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs whether the request succeeded or threw.
            conn.disconnect();
        }
    }
}
