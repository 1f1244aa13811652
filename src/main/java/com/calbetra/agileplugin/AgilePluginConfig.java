package com.calbetra.agileplugin;

/**
 * Global switches of the framework.
 */
public class AgilePluginConfig {
    /**
     * When set, every plugin's Application is created on the thread that runs the install.
     */
    public static boolean syncInitApplication = false;
}
