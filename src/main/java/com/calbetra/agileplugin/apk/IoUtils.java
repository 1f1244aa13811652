package com.calbetra.agileplugin.apk;

import java.io.Closeable;

/**
 * Closes streams, readers and zip files without throwing.
 */
public class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
