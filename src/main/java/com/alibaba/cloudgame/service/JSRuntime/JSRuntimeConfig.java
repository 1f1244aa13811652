package com.alibaba.cloudgame.service.JSRuntime;

/**
 * Options handed to the game core with the QuickJS script.
 */
public class JSRuntimeConfig {
    public boolean jsRuntimeDebugType = false;
    public boolean readWlm = false;
    public boolean dumpLeaks = false;
}
