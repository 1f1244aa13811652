package com.alibaba.appmonitor.pool;

/**
 * An object ObjectPool hands out again: clean() empties it when it goes back, fill() sets it up
 * when it is taken.
 */
public interface Poolable {
    void clean();

    void fill(Object... argv);
}
