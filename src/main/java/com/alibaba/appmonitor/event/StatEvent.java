package com.alibaba.appmonitor.event;

/**
 * An event that can be reported on its own as one log record.
 */
public interface StatEvent {
    EventInfo getEventInfo();
}
