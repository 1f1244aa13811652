package com.taobao.monitor.impl.processor.lifecycle;

import com.taobao.monitor.performance.IWXApmAdapter;

import java.util.Map;

/**
 * Every callback has an empty body, so calls through this adapter record nothing, never throw, and
 * ignore all keys, values and maps passed in.
 */
class NoOpApmAdapter implements IWXApmAdapter {
    final AdapterProcessor processor;

    NoOpApmAdapter(AdapterProcessor adapterProcessor) {
        this.processor = adapterProcessor;
    }

    public void onStart(String str) {
    }

    public void onEnd() {
    }

    public void putObject(String str, Object obj) {
    }

    public void putProperty(String str, Object obj) {
    }

    public void putTags(String str, Map<String, Object> map) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void putLong(String str, long j) {
    }

    public void putProperties(String str, Map<String, Object> map) {
    }

    public void putMetrics(String str, Map<String, Object> map) {
    }

    public void putDouble(String str, double d) {
    }
}
