package com.alibaba.appmonitor.pool;

import com.alibaba.fastjson.JSONArray;

/**
 * A JSONArray that ObjectPool can reuse.
 */
public class ReuseJSONArray extends JSONArray implements Poolable {

    @Override
    public void clean() {
        clear();
    }

    @Override
    public void fill(Object... argv) {
    }
}
