package com.quatero.cloudgame.widget.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: the internal and the external cache folders.
 */
public class CacheHelper {

    /** The size of both cache folders, as "0KB", "12.34KB", "1.50MB" or "2.00GB". */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        double kb = size / 1024d;
        if (kb < 1) {
            return "0KB";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024d;
        return mb < 1024 ? String.format(Locale.US, "%.2fMB", mb) : String.format(Locale.US, "%.2fGB", mb / 1024d);
    }

    /** Deletes what both cache folders hold; true when all of it is gone. */
    public static boolean clearAllCache(Context context) {
        boolean internal = clear(context.getCacheDir());
        boolean external = clear(context.getExternalCacheDir());
        return internal && external;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean clear(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean cleared = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                cleared &= clear(child) && child.delete();
            }
        }
        return cleared;
    }
}
