/*
 * The result of a plugin operation, built from a factory and then chained setters that each return
 * this. failed and skip preset state to STATE_FAILED or STATE_SKIP, while create leaves it at 0,
 * which is STATE_NONE. String fields start empty rather than null, except componentName.
 */
package com.calbetra.agileplugin.entity;

public class PluginResult {
    /**
     * Negative states are skip and failure, zero is none, and positive values are updated,
     * reverted and reset.
     */
    public static final int STATE_SKIP = -2;
    public static final int STATE_NONE = 0;
    public static final int STATE_UPDATED = 1;
    public static final int STATE_REVERTED = 2;
    public static final int STATE_RESET = 3;
    public static final int STATE_FAILED = -1;

    public int state;
    public String message = "";
    public String extraInfo = "";
    /**安装路径*/
    public String filePath = "";
    /**升级后的版本*/
    public String toVersion = "";
    public String signature = "";
    /**返回是否需要重试*/
    public boolean noRetry = false;
    /**是否来自缓存*/
    public boolean fromCache = false;
    public int errorCode = 0;
    public String errorMessage = "";
    public Exception cause = null;
    /**
     * handled has no setter and is written directly.
     */
    public boolean handled = false;
    public String componentName;
    /** upgradeType of the update answer that this update applied */
    public int upgradeType = 0;

    private PluginResult(String compName) {
        this.componentName = compName;
    }

    /**
     * failed sets only the state; the error code and messages stay at their defaults until set.
     */
    public static PluginResult failed(String compName){
        PluginResult pluginResult = new PluginResult(compName);
        pluginResult.setState(STATE_FAILED);
        return pluginResult;
    }

    public static PluginResult create(String compName){
        return new PluginResult(compName);
    }

    public static PluginResult skip(String compName) {
        PluginResult pluginResult = new PluginResult(compName);
        pluginResult.setState(STATE_SKIP);
        return pluginResult;
    }

    /**设置错误信息*/
    public PluginResult setErrorMessage(String errorMsg) {
        this.errorMessage = errorMsg;
        return this;
    }

    /**
     * setFilePath and setVersionCode write the same field, so the later call wins:
     * setFilePath("a.apk").setVersionCode("12") leaves filePath as "12".
     */
    public PluginResult setFilePath(String apk) {
        this.filePath = apk;
        return this;
    }

    public PluginResult setMessage(String pluginMessage) {
        this.message = pluginMessage;
        return this;
    }

    /**
     * The version the update starts from; kept in filePath, where update reports read it.
     */
    public PluginResult setVersionCode(String versionCode) {
        this.filePath = versionCode;
        return this;
    }

    public PluginResult setReleaseNote(String releaseNote) {
        this.extraInfo = releaseNote;
        return this;
    }

    public PluginResult setToVersion(String toVersion) {
        this.toVersion = toVersion;
        return this;
    }

    /**忽略参数，message保持不变*/
    public PluginResult keepMessage(String msg) {
        this.message = this.message;
        return this;
    }

    public PluginResult setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /**
     * withCause only stores the exception; message and errorMessage are left as they were.
     */
    public PluginResult withCause(Exception e) {
        this.cause = e;
        return this;
    }

    public PluginResult setNoRetry(boolean noRetry) {
        this.noRetry = noRetry;
        return this;
    }

    public PluginResult setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
        return this;
    }

    /**
     * Any int is accepted; nothing checks it against the STATE constants.
     */
    public PluginResult setState(int state) {
        this.state = state;
        return this;
    }

    public PluginResult setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
        return this;
    }

    public PluginResult setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
