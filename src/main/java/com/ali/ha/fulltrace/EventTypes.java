/*
 * Holds the short type codes, numbered 1 through 19 without gaps, in a class that cannot be
 * instantiated.
 */
package com.ali.ha.fulltrace;

/**
 * Type codes returned by Event.getType(), one per event class.
 */
public class EventTypes {
    /**
     * Each code must stay distinct, since the value getType returns is what tells one event kind
     * from another.
     */
    public static final short START = 1;
    public static final short STOP = 2;
    public static final short FLUSH = 3;
    public static final short RESET = 4;
    public static final short SLEEP = 5;
    public static final short WAKE = 6;
    public static final short IDLE = 7;
    public static final short TICK = 8;
    public static final short LAUNCH = 9;
    public static final short PAGE = 10;
    public static final short PAGE_METRICS = 11;
    public static final short URL = 12;
    public static final short DURATION = 13;
    public static final short FRAME = 14;
    public static final short LEVEL = 15;
    public static final short POINT = 16;
    public static final short CLICK = 17;
    public static final short SWIPE = 18;
    public static final short DIRECTION = 19;

    private EventTypes() {
    }
}
