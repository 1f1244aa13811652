package com.calbetra.agileplugin.dynamic.component;

/**
 * The proxy activity slot of launch mode SingleTop.
 */
public class ProxyActivitySingleTop extends DynamicProxyActivity {
}
