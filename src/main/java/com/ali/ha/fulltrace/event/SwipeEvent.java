package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.Clock;

public class SwipeEvent implements BodyEvent {

    /**
     * Set from Clock once, when the object is created; the field is public and writable.
     */
    public long time = Clock.currentTimeMillis();

    public float startX;
    public float startY;
    public float endX;
    public float endY;

    @Override
    public byte[] getBody() {
        return new byte[0];
    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public short getType() {
        return 0;
    }
}
