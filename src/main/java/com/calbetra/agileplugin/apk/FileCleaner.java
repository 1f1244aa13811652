package com.calbetra.agileplugin.apk;

import android.util.Log;

import java.io.File;
import java.util.Set;

/**
 * Deletes plugin files. A path in the keep set survives together with everything under it, and
 * the directories above a kept path survive too.
 */
public class FileCleaner {

    /**
     * Empties the directory at path, except the kept paths; the directory itself stays. Returns
     * false when something could not be deleted.
     */
    public static boolean clean(String path, Set<String> keep) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        boolean ret = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                ret &= deleteExcept(child, keep);
            }
        }
        return ret;
    }

    public static boolean deleteExcept(String path, Set<String> keep) {
        return path == null || deleteExcept(new File(path), keep);
    }

    /**
     * Deletes file, or the whole tree under it, except the kept paths.
     */
    public static boolean deleteExcept(File file, Set<String> keep) {
        if (file == null || !file.exists()) {
            return true;
        }
        String path = file.getAbsolutePath();
        if (keep != null) {
            for (String k : keep) {
                if (k == null) {
                    continue;
                }
                String kept = new File(k).getAbsolutePath();
                if (kept.equals(path)) {
                    return true;
                }
                if (kept.startsWith(path + File.separator)) {
                    // The directory holds a kept path: only its other children go.
                    return clean(path, keep);
                }
            }
        }
        boolean ret = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ret &= deleteExcept(child, null);
                }
            }
        }
        if (!file.delete()) {
            Log.e("APlugin", "delete file fail: " + path);
            return false;
        }
        return ret;
    }

    /**
     * Deletes the files directly in dir whose names start with prefix.
     */
    public static boolean deleteMatching(File dir, String prefix) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return true;
        }
        boolean ret = true;
        for (File child : children) {
            if (child.getName().startsWith(prefix)) {
                ret &= deleteExcept(child, null);
            }
        }
        return ret;
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * The size of a file, or of everything under a directory.
     */
    public static long getFileSize(String path) {
        return path == null ? 0 : getDirSize(new File(path));
    }
}
