/*
 * Carries one float level and its construction-time Clock timestamp; the body is just that float,
 * tagged LEVEL.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class LevelEvent implements BodyEvent {
    public long time = Clock.currentTimeMillis();
    /**
     * Any float is stored as given, with no range check.
     */
    public float level;

    @Override
    public byte[] getBody() {
        return ByteCodec.floatToBytes(level);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.LEVEL;
    }
}
