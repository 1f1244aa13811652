/*
 * Callback that LoggerProxy hands each log message and its arguments to.
 */
package com.taobao.monitor.logger;

public interface LogDelegate {

    void log(String message, Object... args);
}
