package com.calbetra.agileplugin.disk;

/**
 * Told when a plugin file needs more space than is free.
 */
public interface SpaceListener {
    void onInsufficientSpace(long applySpace);
}
