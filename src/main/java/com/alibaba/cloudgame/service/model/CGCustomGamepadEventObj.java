package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

/**
 * A gamepad event built by the app (virtual pad, stick, mouse through the pad channel). Filled
 * from JSON, so it keeps a public no-arg constructor.
 */
public class CGCustomGamepadEventObj implements Serializable {
    public int action;
    public int event;
    public int xValue;
    public int yValue;
    public int playerIndex;
    public String source;
    public long eventTimestamp;
}
