/*
 * Obtains the device OAID through the MSA SDK (com.bun.miitmdid) and keeps the last value in
 * SharedPreferences, on Android 9 (API 28) and above only. Call init once with a base Context so
 * JLibrary.InitEntry runs before MdidSdkHelper is used. getDeviceIds first hands any stored OAID
 * to the listener, then starts the SDK with this object as its IIdentifierListener. OnSupport
 * receives the fresh IDs, stores the OAID if it differs from the stored one, and reports it again.
 * All of this shares one singleton whose _listener and mCachedOAID are overwritten on each
 * request.
 */
package com.lanrato.gamessdk.modules.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 通过MSA SDK获取OAID，并缓存到本地SharedPreferences
 */
public class OAIDManager implements IIdentifierListener {

    private static final String NAME_FILE_OAID = "FILE_PHONE_DEVICE_INFO";
    /**
     * Name of the private SharedPreferences file that setString and getString read and write.
     */
    private static final String NAME_SP_OAID = "SP_PHONE_DEVICE_INFO";
    /**
     * Preference key under which the last OAID from OnSupport is stored.
     */
    private static final String KEY_SP_OAID = "KEY_DEVICE_OAID";
    private static final String TAG = "OAIDManager";
    /**
     * Holds the last OAID read from preferences or from the SDK callback, normalised to "" when it
     * is empty or the text "null".
     */
    private String mCachedOAID = ""; // 缓存本地的oaid

    public interface AppIdsUpdater {
        void onReturnOAID(String oaid);

        void onError(String errorMsg);
    }

    /**
     * Replaced on every getDeviceIds call, so a late OnSupport reports to whichever listener asked
     * last.
     */
    private AppIdsUpdater _listener;

    private Context mContext;

    private static OAIDManager instance;

    private OAIDManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context passed on the very first call is kept; later calls return the same instance
     * and ignore their argument.
     */
    public static OAIDManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OAIDManager.class) {
                if (instance == null) {
                    instance = new OAIDManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * On API levels below 28 this does nothing, and exceptions from InitEntry are only printed, so
     * a failed init surfaces later as an InitSdk result code.
     */
    public void init(Context base) {
        try {
            if (isAndroidVersionSupport()) {
                JLibrary.InitEntry(base);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAndroidVersionSupport() {
        boolean supported = true;
        // Build.VERSION_CODES.P is API 28; getDeviceIds skips all work below it, so the listener
        // then receives no callback at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.w(TAG, "当前机型 < 9.0 ，暂不获取OAID");
            supported = false;
        }
        return supported;
    }

    /**
     * May call onReturnOAID twice: once at once with the stored value and once from OnSupport when
     * the SDK reports a different OAID.
     */
    public void getDeviceIds(AppIdsUpdater listener) {
        _listener = listener;

        if (isAndroidVersionSupport()) {
            mCachedOAID = getCachedOAID();

            // An empty store (first run, or a stored "null") gives no early callback, so the
            // caller waits for OnSupport or onError.
            if (!TextUtils.isEmpty(mCachedOAID) && _listener != null) {
                _listener.onReturnOAID(mCachedOAID);
            }

            if (mContext == null) {
                if (_listener != null) {
                    _listener.onError("context is NULL!");
                }
            } else {

                // 根据初始化返回码给出错误信息
                int result = initMdidSdk(mContext);
                String errorMsg;
                // The return code is mapped to a message; 1008614 only means the result will arrive
                // later through OnSupport, so it is no error for the listener.
                switch (result) {
                    case 1008611:
                        errorMsg = "不支持的设备厂商";
                        break;
                    case 1008612:
                        errorMsg = "不支持的设备";
                        break;
                    case 1008613:
                        errorMsg = "加载配置文件出错";
                        break;
                    case 1008614:
                        errorMsg = "异步处理中，等待结果返回";
                        break;
                    case 1008615:
                        errorMsg = "反射调用出错";
                        break;
                    default:
                        errorMsg = "未知错误码: " + result;
                        break;
                }
                Log.e(TAG, "[MSA] getDeviceIds result code" + result + ",msg: " + errorMsg);

                // Every other code, including unknown ones such as 0 that reach the default
                // branch, is passed to onError with its message.
                if (_listener != null && result != 1008614) {
                    _listener.onError(errorMsg);
                }
            } // else
        } // if
    }

    private int initMdidSdk(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 获取oaid的回调
     *
     * @param isSupport 厂商是否支持提供oaid，true支持，false不支持
     * @param _supplier 获取oaid的工具类
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        if (_supplier == null) {
            return;
        }

        // getOAID may return null; the isEmpty check below catches that before toLowerCase runs.
        mCachedOAID = _supplier.getOAID();
        String VAID = _supplier.getVAID();
        String AAID = _supplier.getAAID();

        String ids = "support: " + (isSupport ? "true" : "false") + "\n" +
                "OAID: " + mCachedOAID + "\n" +
                "VAID: " + VAID + "\n" +
                "AAID: " + AAID + "\n";

        Log.d(TAG, this.getClass().getSimpleName() + ", ids:" + ids);
        _supplier.shutDown();

        // For example, "NULL" or "" from the SDK both become "", which then matches an empty store
        // and triggers no callback.
        if (TextUtils.isEmpty(mCachedOAID) || "null".equals(mCachedOAID.toLowerCase())) {
            mCachedOAID = "";
        }

        // An unchanged OAID gives no second callback, because getDeviceIds already delivered it; a
        // changed one, including a change to "", is persisted and reported.
        if (_listener != null && !getCachedOAID().equals(mCachedOAID)) {
            Log.w(TAG, "发现OAID有更新，缓存的OAID：" + getCachedOAID() + ",新的OAID：" + mCachedOAID);
            // 更新缓存信息
            OAIDManager.setString(mContext, KEY_SP_OAID, mCachedOAID);
            _listener.onReturnOAID(mCachedOAID);
        }
    }

    private String getCachedOAID() {
        String cachedOAID = OAIDManager.getString(mContext, KEY_SP_OAID, "");
        // Treats a stored "null" in any letter case as no value, matching the normalisation in
        // OnSupport.
        if (cachedOAID.toLowerCase().equals("null")) {
            cachedOAID = "";
        }
        return cachedOAID;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME_SP_OAID, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // apply writes to disk asynchronously, but a getString on the same preferences right after
        // already sees the new value.
        edit.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(key, defValue);
    }

}
