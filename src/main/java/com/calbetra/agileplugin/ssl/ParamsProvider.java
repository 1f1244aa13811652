package com.calbetra.agileplugin.ssl;

import java.util.HashMap;

/**
 * Gives extra parameters of the update check of one plugin.
 */
public interface ParamsProvider {
    HashMap<String, String> getParams(String pluginName);
}
