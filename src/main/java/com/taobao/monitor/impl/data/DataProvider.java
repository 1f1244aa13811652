package com.taobao.monitor.impl.data;

/**
 * Base type of the monitor's data providers.
 */
public interface DataProvider {
}
