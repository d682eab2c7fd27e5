/*
 * Looks up resources by name with Resources.getIdentifier in the context's own package; each typed
 * getter just passes its resource type. A missing name is logged and gives 0, which
 * SDKUtil.showToastById treats as nothing to show.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

/**
 * 按名字查找资源 id（在 context 所在包内），找不到时为 0。
 */
public class ResourceMan {

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // A null context or a null or empty name returns 0 without an error log.
        if (context == null || name == null || name.length() == 0) {
            return 0;
        }
        // getIdentifier returns 0 when no resource of that type and name exists.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Logger.printErrorLog(Logger.TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }
}
