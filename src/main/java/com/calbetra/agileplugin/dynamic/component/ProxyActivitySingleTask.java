package com.calbetra.agileplugin.dynamic.component;

/**
 * The proxy activity slot of launch mode SingleTask.
 */
public class ProxyActivitySingleTask extends DynamicProxyActivity {
}
