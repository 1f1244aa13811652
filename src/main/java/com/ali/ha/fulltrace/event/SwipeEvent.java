/*
 * Records a swipe gesture from a start point to an end point as four floats, stamped with Clock
 * time when constructed.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class SwipeEvent implements BodyEvent {

    /**
     * Public and mutable, so a caller can replace the construction-time stamp before the event is
     * read.
     */
    public long time = Clock.currentTimeMillis();

    public float startX;
    public float startY;
    public float endX;
    public float endY;

    @Override
    public byte[] getBody() {
        // Start point, then end point, one float each.
        return ByteCodec.concat(ByteCodec.floatToBytes(startX), ByteCodec.floatToBytes(startY),
                ByteCodec.floatToBytes(endX), ByteCodec.floatToBytes(endY));
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.SWIPE;
    }
}
