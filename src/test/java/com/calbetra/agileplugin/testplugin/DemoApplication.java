package com.calbetra.agileplugin.testplugin;

import android.app.Application;

/**
 * Application class of the test plug-in (its apk names it; the classes ship on the test class path).
 */
public class DemoApplication extends Application {
    public static volatile DemoApplication created;
    public Application host;

    public void setHostApplication(Application host) {
        this.host = host;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        created = this;
    }
}
