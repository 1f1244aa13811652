package com.calbetra.agileplugin.entity;

/**
 * Install steps in the order they run; the install compares steps by this order. INSTALL_FAIL
 * comes first, so an install retried after a failure runs every step again.
 */
public enum InstallStep {
    INSTALL_FAIL,
    INSTALL_NOP,
    INSTALL_PRE_INIT,
    INSTALL_APK,
    INSTALL_PACKAGE_INFO,
    INSTALL_LOADED_APK,
    INSTALL_SO,
    INSTALL_DEX,
    INSTALL_CONTEXT,
    INSTALL_APPLICATION,
    INSTALL_COMPLETE
}
