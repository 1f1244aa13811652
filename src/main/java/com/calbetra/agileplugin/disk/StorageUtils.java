/*
 * Checks free storage before a large write. findExistingDir walks up from a path that may not
 * exist yet to its nearest existing ancestor, and getAvailableSpace asks StatFs for that
 * directory's free bytes. checkAvailableSpace compares them with the requested amount and tells
 * the static SpaceListener, if one is set, when space is short; failures are logged, not thrown.
 */
package com.calbetra.agileplugin.disk;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.log.Logger;

import java.io.File;

public class StorageUtils {

    private static SpaceListener listener;

    /**
     * Returns null when no ancestor exists; a file not yet created under an existing directory
     * resolves to that directory, which StatFs can query.
     */
    private static String findExistingDir(String targetPath) {
        File file = new File(targetPath);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? null : file.getAbsolutePath();
    }

    public static void setSpaceListener(SpaceListener listener) {
        StorageUtils.listener = listener;
    }

    public static long getTotalSpace() {
        File path = Environment.getDataDirectory();
        return path.getTotalSpace();
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(String targetPath) {
        StatFs stat = new StatFs(targetPath);
        // Before API 18 only the int getters exist, so free bytes are blocks times block size,
        // multiplied as long to avoid int overflow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSize();
            long freeBlocks = stat.getAvailableBlocks();
            return freeBlocks * blockSize;
        } else {
            return stat.getAvailableBytes();
        }
    }

    public static void checkAvailableSpace(AgilePlugin plugin, long applySpace, String targetPath) {
        try {
            // Any exception from the lookup, such as an unusable path, is caught below and only
            // logged, so the listener is not notified.
            long availableSpace = getAvailableSpace(findExistingDir(targetPath));
            Logger.e("APlugin", "available space: " + availableSpace + ", apply space: " + applySpace);
            if (availableSpace < applySpace) {
                if (getAvailableSpace(findExistingDir(targetPath)) < applySpace) {
                    if (listener != null) {
                      listener.onInsufficientSpace(applySpace);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("APlugin", "apply space fail: ", e);
        }
    }

}
