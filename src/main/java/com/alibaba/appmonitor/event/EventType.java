package com.alibaba.appmonitor.event;

/**
 * Kinds of AppMonitor events, with their event id and the log arg that carries their aggregate.
 */
public enum EventType {
    STAT(6600, "stat");

    private final int eventId;
    private final String aggregateEventArgsKey;

    EventType(int eventId, String aggregateEventArgsKey) {
        this.eventId = eventId;
        this.aggregateEventArgsKey = aggregateEventArgsKey;
    }

    public int getEventId() {
        return eventId;
    }

    public String getAggregateEventArgsKey() {
        return aggregateEventArgsKey;
    }

    /**
     * The type with this event id, or null.
     */
    public static EventType getEventType(int eventId) {
        for (EventType type : values()) {
            if (type.eventId == eventId) {
                return type;
            }
        }
        return null;
    }
}
