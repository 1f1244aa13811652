/*
 * Implements the adapter interface with every method body empty, so starts, stops and each put of
 * tags, metrics or single values are accepted and then dropped without effect.
 */
package com.taobao.monitor.impl.processor.lifecycle;

import com.taobao.monitor.performance.IWXApmAdapter;

import java.util.Map;

class NoOpApmAdapter implements IWXApmAdapter {
    final AdapterProcessor processor;

    NoOpApmAdapter(AdapterProcessor adapterProcessor) {
        this.processor = adapterProcessor;
    }

    public void onStart(String instanceId) {
    }

    public void onEnd() {
    }

    public void putObject(String key, Object value) {
    }

    public void putProperty(String key, Object value) {
    }

    public void putTags(String key, Map<String, Object> tags) {
    }

    /**
     * Like the instanceId overload above, this no-argument start does nothing, so callers may use
     * either form without side effects.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void putLong(String key, long value) {
    }

    public void putProperties(String key, Map<String, Object> properties) {
    }

    public void putMetrics(String key, Map<String, Object> metrics) {
    }

    public void putDouble(String key, double value) {
    }
}
