package com.calbetra.agileplugin.ssl;

import java.util.Map;

/**
 * Url and form parameters of one update check.
 */
public class UpdateRequest {
    public String url;
    public Map<String, String> params;
}
