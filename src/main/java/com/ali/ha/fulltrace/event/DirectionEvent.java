/*
 * Carries a single direction byte and its Clock timestamp as a DIRECTION event.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class DirectionEvent implements BodyEvent {
    public long time = Clock.currentTimeMillis();
    /**
     * Written raw into the body, so any byte value, negative ones included, passes through
     * unchanged.
     */
    public byte direction;

    @Override
    public byte[] getBody() {
        // The body is the direction byte alone.
        return new byte[]{direction};
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.DIRECTION;
    }
}
