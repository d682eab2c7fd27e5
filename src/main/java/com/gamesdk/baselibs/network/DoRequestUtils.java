/*
 * Sends one form POST per call on a new background thread and returns the result on the main
 * thread. doRequest first arranges the optional progress dialog through runOnMain, then starts a
 * thread that calls post, parses the body with JSONObject, and posts one Runnable to the main
 * looper. That Runnable dismisses the dialog and calls at most one of the callback methods. The
 * dialog reference is shared between the main-thread runnables through a one-element array.
 */
package com.gamesdk.baselibs.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：在后台线程以 POST 表单（application/x-www-form-urlencoded, UTF-8）发送 RequestModel 的字段，
 * 服务端返回的 JSON 对象在主线程交给 callbackSuccess；网络错误、非 2xx 状态或无法解析为 JSON 时交给 callbackError。
 * showProgress 为 true 且 context 是 Activity 时，请求期间显示 SDKProgressDialog。
 */
public class DoRequestUtils {

    private static final String TAG = "DoRequestUtils";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so a stalled server can
     * hold the thread about 15 s to connect and then up to 15 s for each read that gets no data.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Only these fixed texts reach callbackError; the exception or body behind them goes to the
     * log. ERROR_NETWORK covers connect, write and read failures and non-2xx status codes;
     * ERROR_PARSE covers a body that is not a JSON object.
     */
    public static final String ERROR_NETWORK = "网络异常，请稍后再试";
    public static final String ERROR_PARSE = "数据解析异常";

    public static void doRequest(final Context context, final DataCallback<JSONObject> callback, final RequestModel model) {
        // A one-element array lets the anonymous runnables set the dialog and read it later; it
        // stays null when no dialog was shown, which the dismiss step checks.
        final SDKProgressDialog[] progress = new SDKProgressDialog[1];
        if (model.isShowProgress() && context instanceof Activity) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) context;
                    // Showing a dialog on a finishing or destroyed activity can throw a window
                    // exception, so the dialog is skipped and progress[0] stays null.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        progress[0] = new SDKProgressDialog(activity);
                        progress[0].show();
                    }
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                JSONObject result = null;
                String body = null;
                try {
                    // Any exception from post, including the "HTTP code" one for a non-2xx status,
                    // makes error ERROR_NETWORK and skips parsing.
                    body = post(model.getUrl(), model.getParams());
                } catch (Exception e) {
                    Logger.printErrorLog(TAG, "request fail, url:" + model.getUrl() + ", " + e);
                    error = ERROR_NETWORK;
                }
                if (error == null) {
                    try {
                        // The body must be a JSON object: an empty body or a top-level array such
                        // as "[1]" throws here and becomes ERROR_PARSE.
                        result = new JSONObject(body);
                    } catch (Exception e) {
                        Logger.printErrorLog(TAG, "parse fail, url:" + model.getUrl() + ", body:" + body);
                        error = ERROR_PARSE;
                    }
                }
                final JSONObject data = result;
                final String errorMsg = error;
                // The show step either ran inline or was posted to the main queue before the
                // request started, so by the time this runs progress[0] is already set when a
                // dialog was shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have gone away during the request, so dismiss is
                        // guarded by isShowing and a catch.
                        if (progress[0] != null && progress[0].isShowing()) {
                            try {
                                progress[0].dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With a null callback the dialog is still dismissed; the result is
                        // dropped.
                        if (callback == null) {
                            return;
                        }
                        if (errorMsg == null) {
                            callback.callbackSuccess(data);
                        } else {
                            callback.callbackError(errorMsg);
                        }
                    }
                });
            }
        }).start();
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs inline, so the dialog is up before doRequest
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Builds the UTF-8 form body and returns the raw response text, or throws. Example: {"a":"x
     * y","b":null} becomes "a=x+y&b=", because URLEncoder writes a space as '+' and a null value
     * as an empty string.
     */
    private static String post(String url, Map<String, ?> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null keys are skipped; because '&' is added only when form is non-empty, a skipped
            // entry leaves no stray separator.
            if (entry.getKey() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            Object value = entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        Logger.printDebugLog(TAG, "POST " + url + " " + form);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The whole body is written at once, and the stream is closed before the response is
            // read.
            byte[] bytes = form.toString().getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            int code = conn.getResponseCode();
            // A non-2xx status throws before any body is read, so the error body is never parsed.
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int len;
            while ((len = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, len);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            String body = buffer.toString("UTF-8");
            Logger.printDebugLog(TAG, "reply " + url + " " + body);
            return body;
        } finally {
            // In finally, so the connection is released on success and on every exception.
            conn.disconnect();
        }
    }
}
