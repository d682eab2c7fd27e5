/*
 * Thin wrappers that pass a context and a resource name to ResourceMan for style, layout and view
 * ids; the dialogs use all three.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 按名称查找资源 id(包名取 context.getPackageName())
 */
public class ResUtil {

    public static int style(Context context, String name) {
        return ResourceMan.getStyleId(context, name);
    }

    public static int layout(Context context, String name) {
        return ResourceMan.getLayoutId(context, name);
    }

    public static int view(Context context, String name) {
        return ResourceMan.getResourceId(context, name);
    }
}
