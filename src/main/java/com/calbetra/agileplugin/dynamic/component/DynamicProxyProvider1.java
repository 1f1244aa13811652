package com.calbetra.agileplugin.dynamic.component;

/**
 * The proxy provider of the proxy process, with its own authority.
 */
public class DynamicProxyProvider1 extends DynamicProxyProvider {
}
