// Stand-in for the APM adapter interface of the web-container (Weex) host, which is not in the
// project nor served by Maven Central. Only the methods its implementer in the project declares.
package com.taobao.monitor.performance;

import java.util.Map;

public interface IWXApmAdapter {
    void onStart();

    void onStart(String instanceId);

    void onEnd();

    void onStop();

    void putObject(String key, Object value);

    void putProperty(String key, Object value);

    void putTags(String key, Map<String, Object> tags);

    void putLong(String key, long value);

    void putDouble(String key, double value);

    void putProperties(String key, Map<String, Object> properties);

    void putMetrics(String key, Map<String, Object> metrics);
}
