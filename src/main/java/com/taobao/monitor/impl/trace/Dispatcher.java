package com.taobao.monitor.impl.trace;

/**
 * Marker of the objects kept in DispatcherRegistry under their names.
 */
public interface Dispatcher {
}
