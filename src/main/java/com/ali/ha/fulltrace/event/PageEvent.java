/*
 * Summarises frame-rate figures for one page as a length-prefixed page name followed by five
 * floats, stamped with Clock time at construction.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class PageEvent implements BodyEvent {
    public long time = Clock.currentTimeMillis();
    public String pageName;
    public float averageFps;
    public float minFps;
    public float maxFps;
    public float jankCount;
    public float stutterCount;


    @Override
    public byte[] getBody() {
        // The prefix is the byte count of the name in the platform default charset, not its
        // character count; a null name gives 0 and an empty byte array.
        int pageNameLength = pageName == null?0:pageName.getBytes().length;
        byte[] pageNameBytes = pageName == null? new byte[0]:pageName.getBytes();
        byte[] averageFps = ByteCodec.floatToBytes(this.averageFps);
        byte[] minFps = ByteCodec.floatToBytes(this.minFps);
        byte[] maxFps = ByteCodec.floatToBytes(this.maxFps);
        byte[] jankCount = ByteCodec.floatToBytes(this.jankCount);
        byte[] stutterCount = ByteCodec.floatToBytes(this.stutterCount);

        // Order is fixed as length, name bytes, average, min, max, jank, stutter; a reader must
        // follow it exactly.
        return ByteCodec.concat(ByteCodec.intToBytes(pageNameLength), pageNameBytes, averageFps, minFps, maxFps,
                jankCount, stutterCount);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.PAGE;
    }
}
