package com.taobao.application.common.lifecycle;

/**
 * Lifecycle monitor object held by the foreground scheduler; it has no behaviour of its own.
 */
public class AppLifecycleMonitor {
}
