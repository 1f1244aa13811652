package com.calbetra.agileplugin.dynamic.component;

/**
 * The proxy activity slot of launch mode SingleInstance.
 */
public class ProxyActivitySingleInstance extends DynamicProxyActivity {
}
