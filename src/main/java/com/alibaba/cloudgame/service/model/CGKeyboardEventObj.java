package com.alibaba.cloudgame.service.model;

/**
 * A keyboard event built by the app. The SDK stamps eventTimestamp with
 * SystemClock.uptimeMillis() before handing it to the game core.
 */
public class CGKeyboardEventObj {
    public long eventTimestamp;
}
