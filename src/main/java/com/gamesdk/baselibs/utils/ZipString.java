/*
 * Turns text into gzip-compressed, Base64 NO_WRAP text and back. Both methods return "" for null
 * or empty input and, after logging, for any exception, so "" is both the empty value and the
 * failure value.
 */
package com.gamesdk.baselibs.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 帐号文件中密码的保存形式：UTF-8 文本经 gzip 压缩后再 Base64（NO_WRAP）编码。
 * json2ZipString 与 zipString2Json 互为逆运算；空串得到空串。
 */
public class ZipString {

    public static String json2ZipString(String json) {
        if (json == null || json.length() == 0) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(json.getBytes("UTF-8"));
            // close must come before toByteArray, because close writes the gzip trailer; reading
            // out earlier would give incomplete data.
            gzip.close();
            // NO_WRAP keeps the result on one line with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.printErrorLog(Logger.TAG, "json2ZipString fail: " + e);
            return "";
        }
    }

    /**
     * 不是本类生成的字符串（无法解码或解压）时返回 ""。
     */
    public static String zipString2Json(String zipString) {
        if (zipString == null || zipString.length() == 0) {
            return "";
        }
        try {
            // Input that is not valid Base64, or decoded bytes without a gzip header, throws here
            // or in the GZIPInputStream constructor and ends in the catch.
            byte[] data = Base64.decode(zipString, Base64.NO_WRAP);
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            gzip.close();
            // The decompressed bytes are read as UTF-8, which matches how json2ZipString encoded
            // them.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.printErrorLog(Logger.TAG, "zipString2Json fail: " + e);
            return "";
        }
    }
}
