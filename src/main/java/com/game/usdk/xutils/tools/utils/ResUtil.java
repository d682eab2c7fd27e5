package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * 按名称查找资源 id(包名取 context.getPackageName())
 */
public class ResUtil {

    public static int style(Context context, String name) {
        return id(context, name, "style");
    }

    public static int layout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int view(Context context, String name) {
        return id(context, name, "id");
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
