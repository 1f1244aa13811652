package com.alibaba.cloudgame.service.protocol;

/**
 * The app's listener for SDK events. status is the handler id the event answers, type the event
 * group ("10" SDK state ...), code the event code (103010 init done ...), level e.g.
 * "onStateChange", "onWarning", "onError".
 */
public interface CGPaaSListener {
    void onGameEvent(String status, String type, String code, Object message, String level);
}
