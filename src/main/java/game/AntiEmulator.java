/*
 * Reports whether the app seems to run in an emulator by combining three checks. It compares Build
 * properties against known emulator markers, looks for emulator-specific files, and reads the
 * network operator name. isEmulator stops at the first check that matches, so the telephony query
 * runs only when the first two find nothing. A hit in any single check is enough.
 */
package game;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 模拟器检测：设备的 Build 属性、模拟器特有的文件、以及模拟器的运营商名。
 */
public class AntiEmulator {

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd",
            "/system/bin/nox-prop",
            "/system/bin/microvirtd",
    };

    public static boolean isEmulator(Context context) {
        return hasEmulatorBuild() || hasEmulatorFiles() || hasEmulatorOperator(context);
    }

    private static boolean hasEmulatorBuild() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // All values are lower-cased first, and a null property becomes an empty string, which
        // matches none of the tests. Brand and device must both start with generic to count.
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.equals("sdk") || product.contains("google_sdk") || product.startsWith("sdk_")
                || product.contains("vbox86p") || product.contains("emulator")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")
                || hardware.contains("nox");
    }

    private static boolean hasEmulatorFiles() {
        // Returns on the first path that exists; the order of the list does not change the result.
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // 模拟器的运营商名为 "Android"
    private static boolean hasEmulatorOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
        } catch (Exception e) {
            // Any exception during the lookup is treated as no match rather than as an emulator.
            return false;
        }
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
