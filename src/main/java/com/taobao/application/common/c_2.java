package com.taobao.application.common;

import android.app.Activity;

/**
 * Short-named entry kept for the callers that use it; both methods forward to AppLifecycleFacade.
 */
public class c_2 {
    private c_2() {
    }

    /**
     * The top (last resumed) activity, or null before the delegate is installed.
     */
    public static Activity ia() {
        return AppLifecycleFacade.getTopActivity();
    }

    /**
     * The application state store.
     */
    public static ConfigStore Ca() {
        return AppLifecycleFacade.getState();
    }
}
