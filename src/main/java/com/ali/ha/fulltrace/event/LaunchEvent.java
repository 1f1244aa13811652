/*
 * Encodes an app launch as two flag bytes and then a length-prefixed launch type string, stamped
 * with Clock time at construction.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class LaunchEvent implements BodyEvent {

    public long time = Clock.currentTimeMillis();
    public boolean firstLaunch;
    public String launchType;
    public boolean inBackground = false;

    @Override
    public byte[] getBody() {
        // First byte is firstLaunch, second is inBackground, each 1 for true and 0 for false.
        byte[] header = {(byte) (firstLaunch ? 1 : 0), (byte) (inBackground ? 1 : 0)};
        byte[] str;
        // Null and empty both encode as a zero length with no string bytes, so a reader cannot
        // tell them apart.
        if (launchType == null || launchType.length() == 0) {
            str = ByteCodec.intToBytes(0);
        } else {
            // Default-charset bytes; the prefix counts these bytes, not characters.
            byte[] strBody = launchType.getBytes();
            str = ByteCodec.concat(ByteCodec.intToBytes(strBody.length), strBody);
        }
        return ByteCodec.concat(header, str);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.LAUNCH;
    }
}
