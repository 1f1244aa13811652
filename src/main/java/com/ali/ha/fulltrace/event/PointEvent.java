/*
 * Records a single screen point as two floats, x then y, with a Clock timestamp taken at
 * construction.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class PointEvent implements BodyEvent {
    public long time = Clock.currentTimeMillis();
    public float pointX;
    public float pointY;
    @Override
    public byte[] getBody() {
        // Swapping these arguments would swap x and y for any reader.
        return ByteCodec.concat(ByteCodec.floatToBytes(pointX), ByteCodec.floatToBytes(pointY));
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.POINT;
    }
}
