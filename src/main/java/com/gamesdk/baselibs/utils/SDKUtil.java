/*
 * Small helpers: a properties reader for assets, a click debounce shared by the whole process, an
 * activity liveness check, a mainland mobile-number check, and toasts by resource id or name.
 * isFastClick keeps its state in the static lastClickTime, so every caller shares one window.
 */
package com.gamesdk.baselibs.utils;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Pattern;

public class SDKUtil {

    /** 防连点的时间窗口（毫秒） */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * 0 means no accepted click yet; shared by every caller of isFastClick.
     */
    private static long lastClickTime = 0;

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 读取 assets 下的配置文件（java Properties，UTF-8）。文件不存在或读取失败时返回空的 Properties。
     */
    public static Properties readPropertites(Context context, String fileName) {
        Properties properties = new Properties();
        if (context == null || fileName == null) {
            return properties;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Reading through a UTF-8 reader, instead of Properties.load(InputStream), which
            // assumes ISO-8859-1, lets non-ASCII values load correctly.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // If reading fails part-way, the returned Properties may keep the entries loaded
            // before the failure.
            Logger.printErrorLog(Logger.TAG, "readPropertites fail, file:" + fileName + ", " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return properties;
    }

    /**
     * 距上一次有效点击不足 FAST_CLICK_INTERVAL 时返回 true（本次点击应忽略）；否则记下本次时间并返回 false。
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: last accepted 1000 ms, now 1300 ms, 300 < 500, so the click is ignored and
        // lastClickTime stays 1000; taps keep being ignored until 1500. A negative difference,
        // from a clock that moved back, counts as a new accepted click.
        if (lastClickTime > 0 && time - lastClickTime >= 0 && time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        // Only accepted clicks move the window start.
        lastClickTime = time;
        return false;
    }

    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isPhoneNum(String phone) {
        // matches needs the whole string to fit: "13812345678" passes, while "+8613812345678" or a
        // number with spaces fails.
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    public static void showToastById(Context context, int resId) {
        // resId 0 is what ResourceMan returns for an unknown name, so showToastByName with a
        // missing string shows nothing.
        if (context == null || resId == 0) {
            return;
        }
        CommonUtils.showToast(context, context.getString(resId));
    }

    public static void showToastByName(Context context, String name) {
        showToastById(context, ResourceMan.getStringId(context, name));
    }
}
