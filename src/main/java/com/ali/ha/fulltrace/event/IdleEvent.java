/*
 * Marks an idle point with only a type and a Clock timestamp taken at construction; as a plain
 * Event it has no body.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.Event;
import com.ali.ha.fulltrace.EventTypes;

public class IdleEvent implements Event {
    public long time = Clock.currentTimeMillis();

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.IDLE;
    }
}
