/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.core.JLibrary (loads the SDK's native
 * library). Nothing to load here: InitEntry only logs.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    public static void InitEntry(Context context) {
        Log.i("JLibrary", "InitEntry, package:" + context.getPackageName());
    }
}
