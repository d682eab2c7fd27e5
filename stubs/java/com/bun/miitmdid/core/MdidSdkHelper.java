/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.core.MdidSdkHelper, which asks the
 * device maker's service for the advertising ids. Here the ids are derived from the device's
 * Settings.Secure.ANDROID_ID (name-based UUIDs of its bytes): OAID from ANDROID_ID alone, VAID and
 * AAID from ANDROID_ID with the app's package name (so they differ per app). With no ANDROID_ID
 * the ids are empty and OnSupport reports isSupport false.
 * InitSdk answers 1008614 ("result comes later") and calls OnSupport on the main thread.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";
    // 异步处理中，结果稍后由 OnSupport 返回
    private static final int CODE_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean logOn, final IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final boolean isSupport = !TextUtils.isEmpty(androidId);
        final Supplier supplier = new Supplier(
                isSupport ? uuid(androidId) : "",
                isSupport ? uuid("vaid:" + androidId + ":" + context.getPackageName()) : "",
                isSupport ? uuid("aaid:" + androidId + ":" + context.getPackageName()) : "");
        if (logOn) {
            Log.i(TAG, "InitSdk, isSupport:" + isSupport + ", OAID:" + supplier.getOAID());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(isSupport, supplier);
            }
        });
        // Always the delay code, even with no ANDROID_ID, where the real SDK can answer an error
        // code at once.
        return CODE_RESULT_DELAY;
    }

    private static String uuid(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static class Supplier implements IdSupplier {
        private final String oaid;
        private final String vaid;
        private final String aaid;

        Supplier(String oaid, String vaid, String aaid) {
            this.oaid = oaid;
            this.vaid = vaid;
            this.aaid = aaid;
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public String getVAID() {
            return vaid;
        }

        @Override
        public String getAAID() {
            return aaid;
        }

        @Override
        public void shutDown() {
            Log.i(TAG, "supplier shut down");
        }
    }
}
