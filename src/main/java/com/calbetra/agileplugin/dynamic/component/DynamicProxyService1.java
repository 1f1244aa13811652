package com.calbetra.agileplugin.dynamic.component;

/**
 * A further proxy service slot; the manifest entry sets its process.
 */
public class DynamicProxyService1 extends DynamicProxyService {
}
