/*
 * Base class for analytics reporters. It holds one static context shared by all reporters and
 * provides empty lifecycle hooks. isReportData defaults to false, so a subclass must override it
 * to let events through.
 */
package com.lanrato.h5gamessdk.manager.reporter;

import android.content.Context;

/**
 * 数据上报实现基类
 */
public abstract class BaseDataReporter implements IDataReporter {

    public static final String TAG = "ThirdDataReporter";

    /**
     * Static, so the last writer wins: each constructor with a non-null context and
     * ThirdDataReportManager.setContext both overwrite it.
     */
    public static Context context;

    public BaseDataReporter(Context _context) {
        if (_context != null) {
            context = _context;
        }
    }

    protected boolean isReportData() {
        return false;
    }

    public void setContext(Context _context) {
        context = _context;
    }

    public void onLaunchApp() {
    }

    public void setUniqueUid(String uniqueUid) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onExitApp() {
    }
}
