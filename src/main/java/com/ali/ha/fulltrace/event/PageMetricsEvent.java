/*
 * Same layout as PageEvent with a duration float inserted after the page name, tagged PAGE_METRICS
 * and stamped with Clock time at construction.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class PageMetricsEvent implements BodyEvent {
    public long time = Clock.currentTimeMillis();
    public String pageName;
    public float duration;
    public float averageFps;
    public float minFps;
    public float maxFps;
    public float jankCount;
    public float stutterCount;


    @Override
    public byte[] getBody() {
        // Length counts encoded bytes in the default charset, so a null name yields a zero prefix
        // and no name bytes.
        int pageNameLength = pageName == null?0:pageName.getBytes().length;
        byte[] pageNameBytes = pageName == null? new byte[0]:pageName.getBytes();
        byte[] duration = ByteCodec.floatToBytes(this.duration);
        byte[] averageFps = ByteCodec.floatToBytes(this.averageFps);
        byte[] minFps = ByteCodec.floatToBytes(this.minFps);
        byte[] maxFps = ByteCodec.floatToBytes(this.maxFps);
        byte[] jankCount = ByteCodec.floatToBytes(this.jankCount);
        byte[] stutterCount = ByteCodec.floatToBytes(this.stutterCount);

        // Fields follow as length, name, duration, average, min, max, jank, stutter; moving one
        // shifts every later offset for the reader.
        return ByteCodec.concat(ByteCodec.intToBytes(pageNameLength), pageNameBytes, duration, averageFps, minFps, maxFps,
                jankCount, stutterCount);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.PAGE_METRICS;
    }
}
