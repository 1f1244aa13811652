package com.taobao.monitor.impl.trace;

/**
 * Block dispatcher type named by BlockWatcher; nothing registers or produces one.
 */
public class BlockDispatcher implements Dispatcher {
}
