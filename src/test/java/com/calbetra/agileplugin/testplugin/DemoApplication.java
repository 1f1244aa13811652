package com.calbetra.agileplugin.testplugin;

import android.app.Application;

import java.util.concurrent.CountDownLatch;

/**
 * Application class of the test plug-in (its apk names it; the classes ship on the test class path).
 */
public class DemoApplication extends Application {
    public static volatile DemoApplication created;
    /** When set, onCreate waits for it. */
    public static volatile CountDownLatch hold;
    public Application host;

    public void setHostApplication(Application host) {
        this.host = host;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (hold != null) {
                hold.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        created = this;
    }
}
