/*
 * Takes one snapshot of Java heap use, the heap ceiling, native heap allocation and the live
 * thread count, tagged with the caller's scene string. A single shared instance serves every
 * caller, and getData builds a new JSONObject on each call.
 */
package com.taobao.monitor.impl.data.runtime;

import android.os.Debug;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshot of the process's memory and threads at the moment a scene (e.g. "Block") asks.
 */
public class RuntimeDataCollector {
    private static final RuntimeDataCollector INSTANCE = new RuntimeDataCollector();

    private RuntimeDataCollector() {
    }

    public static RuntimeDataCollector getInstance() {
        return INSTANCE;
    }

    public Object getData(String scene) {
        Runtime runtime = Runtime.getRuntime();
        Map<String, Object> data = new HashMap<>();
        data.put("scene", scene);
        // Used Java heap is the memory the runtime has reserved minus the part of it that is free,
        // so 64 MB reserved with 20 MB free records 44 MB, in bytes.
        data.put("javaUsedMemory", runtime.totalMemory() - runtime.freeMemory());
        data.put("javaMaxMemory", runtime.maxMemory());
        data.put("nativeHeapAllocated", Debug.getNativeHeapAllocatedSize());
        data.put("threadCount", Thread.activeCount());
        return new JSONObject(data);
    }
}
