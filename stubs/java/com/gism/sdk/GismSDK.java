/*
 * Stand-in for the UC GISM ad-attribution SDK's com.gism.sdk.GismSDK. Nothing is sent anywhere:
 * init, events and app launch/exit are logged under the tag "GismSDK" (tests can read them
 * through Robolectric's ShadowLog) and printed as "[GismSDK] ..." on standard output. getOaid
 * answers on the main thread with an id derived from the device's Settings.Secure.ANDROID_ID
 * (the name-based UUID of its bytes, as the device-id stand-in MdidSdkHelper makes it), or ""
 * before init or with no ANDROID_ID.
 */
package com.gism.sdk;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.gism.sdk.callback.onOaidGetCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GismSDK {

    private static final String TAG = "GismSDK";
    private static GismConfig sConfig;

    public static void init(GismConfig config) {
        sConfig = config;
        log("init " + config);
    }

    public static void onEvent(GismEventBuilder.Event event) {
        log("onEvent " + event);
    }

    public static void onLaunchApp() {
        log("onLaunchApp");
    }

    public static void onExitApp() {
        log("onExitApp");
    }

    public static void getOaid(final onOaidGetCallback callback) {
        String androidId = sConfig == null ? null : Settings.Secure.getString(
                sConfig.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = TextUtils.isEmpty(androidId) ? ""
                : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        log("getOaid " + oaid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onOaidGet(oaid);
            }
        });
    }

    private static void log(String line) {
        Log.i(TAG, line);
        System.out.println("[" + TAG + "] " + line);
    }
}
