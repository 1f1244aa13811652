package com.alibaba.cloudgame.cache;

import android.util.LruCache;

/**
 * A map that keeps at most maxSize entries, dropping the least recently used one first.
 */
public class LruMap<K, V> extends LruCache<K, V> {
    public LruMap(int maxSize) {
        super(maxSize);
    }
}
