/*
 * Holds one float duration with a Clock timestamp; FrameEvent reuses this body and time and only
 * changes the type.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class DurationEvent implements BodyEvent {
    public long time = Clock.currentTimeMillis();
    public float duration;

    @Override
    public byte[] getBody() {
        // The body is the encoded duration and nothing else.
        return ByteCodec.floatToBytes(duration);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.DURATION;
    }
}
