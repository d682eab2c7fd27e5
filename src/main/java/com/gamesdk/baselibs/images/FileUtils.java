/*
 * Reads and overwrites a named file in the app's private files directory and swallows every error:
 * readFile falls back to an empty string, and saveFile logs the failure and returns.
 */
package com.gamesdk.baselibs.images;

import android.content.Context;

import com.gamesdk.baselibs.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 读写应用私有目录（Context.getFilesDir()）下的文本文件，UTF-8。
 */
public class FileUtils {

    /**
     * 文件不存在或读取失败时返回 ""。
     */
    public static String readFile(Context context, String fileName) {
        // A missing file returns "" without logging. Other failures are logged and also return "",
        // so callers cannot tell an empty file from an error.
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded once at the end, so UTF-8 characters split across 1024-byte reads are joined
            // correctly.
            return out.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return "";
        } catch (Exception e) {
            Logger.printErrorLog(Logger.TAG, "readFile fail, file:" + fileName + ", " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 覆盖写入；content 为 null 时写入空文件。
     */
    public static void saveFile(Context context, String fileName, String content) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier content instead of appending. A failure is logged
            // but not thrown, so the caller gets no signal.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write((content == null ? "" : content).getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.printErrorLog(Logger.TAG, "saveFile fail, file:" + fileName + ", " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
