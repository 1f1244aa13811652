/*
 * Keeps one process-wide ErrorHandler: setErrorHandler stores it and marks the holder initialized,
 * and getErrorHandler lazily substitutes a DefaultErrorHandler when none has been set or null was
 * set.
 */
package com.calbetra.agileplugin.context;

import android.app.Activity;
import android.view.View;

public class ErrorHandlers {

    public interface ErrorHandler {
        /**
         * 创建插件异常页面
         */
        View createErrorView(Activity activity);

        void onDestroy(Activity activity);
    }

    private static boolean initialized = false;

    private static ErrorHandler handler;

    public static synchronized void setErrorHandler(ErrorHandler newHandler){
        handler = newHandler;
        initialized = true;
    }

    /**
     * True after any setErrorHandler call, including one that passes null.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized ErrorHandler getErrorHandler() {
        if (handler == null) {
            handler  = new DefaultErrorHandler();
        }
        return handler;
    }

}
