/*
 * Reports a frame duration with the same float body and timestamp as DurationEvent, tagged FRAME
 * instead.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.EventTypes;

public class FrameEvent extends DurationEvent {
    @Override
    public short getType() {
        return EventTypes.FRAME;
    }
}
