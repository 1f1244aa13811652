package com.taobao.monitor.impl.processor.lifecycle;

/**
 * Processor that the web-container APM adapter is created for.
 */
public class AdapterProcessor {
}
