package cn.zenbedex.android.bugly.streamutils;

import java.io.Closeable;

/**
 * Closes streams and readers quietly: null is skipped and a failure to close is ignored.
 */
public class StreamCloser {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
        }
    }
}
