/*
 * Captures a touch at (x, y) and whether it was pressed, stamped with Clock time, for
 * serialisation as a CLICK event body.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class ClickEvent implements BodyEvent {
    /**
     * Taken when the object is constructed, not when getBody runs.
     */
    public long time = Clock.currentTimeMillis();

    public float x;
    public float y;
    public boolean pressed;

    @Override
    public byte[] getBody() {
        // x, y, then one flag byte: 1 pressed, 0 released.
        return ByteCodec.concat(ByteCodec.floatToBytes(x), ByteCodec.floatToBytes(y),
                new byte[]{(byte) (pressed ? 1 : 0)});
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.CLICK;
    }
}
