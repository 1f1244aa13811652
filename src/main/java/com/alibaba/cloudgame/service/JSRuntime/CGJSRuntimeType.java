package com.alibaba.cloudgame.service.JSRuntime;

/**
 * Where the SDK's JS core runs: a QuickJS runtime inside the game core, or a WebView. Chosen by the
 * init extendParams value under getJSRuntimeKey().
 */
public enum CGJSRuntimeType {
    QUICKJS("quickJS"),
    WEBVIEW("webview");

    private final String desc;

    CGJSRuntimeType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public static String getJSRuntimeKey() {
        return "jsRuntimeType";
    }
}
