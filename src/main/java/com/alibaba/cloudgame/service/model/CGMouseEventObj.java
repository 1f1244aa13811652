package com.alibaba.cloudgame.service.model;

/**
 * A mouse event built by the app (not from an Android MotionEvent). The SDK stamps
 * eventTimestamp with SystemClock.uptimeMillis() before handing it to the game core.
 */
public class CGMouseEventObj {
    public int action;
    public int event;
    public int xValue;
    public int yValue;
    public long eventTimestamp;
}
