/*
 * Forwards log calls to a single settable delegate and drops them while none is set.
 */
package com.taobao.monitor.logger;

public class LoggerProxy {
    private static LogDelegate delegate;

    public static void setDelegate(LogDelegate delegate){
        LoggerProxy.delegate = delegate;
    }

    public static void log(String message,Object... args){
        // The local copy keeps the null check and the call on the same delegate.
        LogDelegate delegate = LoggerProxy.delegate;
        if(delegate!=null){
            delegate.log(message,args);
        }
    }
}
