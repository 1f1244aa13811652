// Stand-in for the UC Apollo media SDK's com.uc.apollo.preload.PreLoader: the preloads under way,
// by key. It fetches nothing; it keeps what it is asked to preload until the key is removed.
package com.uc.apollo.preload;

import java.util.HashMap;
import java.util.Map;

public class PreLoader {

    private static final Map<String, String> sPreloads = new HashMap<>();

    public static synchronized void add(String key, String uri, Map<String, String> headers,
                                        PreloadListener listener) {
        sPreloads.put(key, uri);
    }

    public static synchronized void remove(String key) {
        sPreloads.remove(key);
    }
}
