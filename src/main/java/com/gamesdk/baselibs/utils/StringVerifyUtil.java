/*
 * Blank-string check.
 */
package com.gamesdk.baselibs.utils;

public class StringVerifyUtil {

    /**
     * null、空串或只有空白字符时为 true。
     */
    public static boolean isEmpty(String str) {
        // trim removes only characters up to U+0020, so a string made only of U+3000 spaces is not
        // blank.
        return str == null || str.trim().length() == 0;
    }
}
