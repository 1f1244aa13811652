package com.calbetra.agileplugin.dynamic.component;

/**
 * A proxy activity slot (standard launch mode); the manifest entry sets its process.
 */
public class ProxyActivity2 extends DynamicProxyActivity {
}
