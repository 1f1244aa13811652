package com.calbetra.agileplugin.dynamic.component;

/**
 * A further proxy service slot; the manifest entry sets its process.
 */
public class DynamicProxyService2 extends DynamicProxyService {
}
