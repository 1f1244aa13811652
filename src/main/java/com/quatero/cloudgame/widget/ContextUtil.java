/*
 * Static holder for the Application, set through setContext, which stores it both as mApplication
 * and as the general mContext; both getters return null until that call.
 */
package com.quatero.cloudgame.widget;

import android.app.Application;
import android.content.Context;

public class ContextUtil {

    public static Application mApplication;

    /**
     * worker初始化使用
     */
    public static Context mContext;

    public static void setContext(Application application) {
        mApplication = application;
        mContext = application;
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return mContext;
    }
}
