package com.alibaba.cloudgame.service.protocol;

/**
 * Hands SDK events to the app's CGPaaSListeners (CGPaaSListenerManager).
 */
public interface CGPaaSListenerProtocol {
    /**
     * Event for every listener, whatever the current app key.
     */
    void onListener(String handlerId, String level, String type, String code, Object message);

    /**
     * Event for the listeners only when appKey is the current app key or "-200" (everyone).
     */
    void onListener(String handlerId, String level, String type, String code, Object message, String appKey);

    boolean addListener(CGPaaSListener listener);

    boolean removeListener(CGPaaSListener listener);

    void refreshCurrentAppKey(String appKey);
}
