/*
 * Encodes a URL as a length-prefixed byte string with a Clock timestamp taken at construction.
 */
package com.ali.ha.fulltrace.event;

import com.ali.ha.fulltrace.BodyEvent;
import com.ali.ha.fulltrace.ByteCodec;
import com.ali.ha.fulltrace.Clock;
import com.ali.ha.fulltrace.EventTypes;

public class UrlEvent implements BodyEvent {
    public long time = Clock.currentTimeMillis();
    public String url;

    @Override
    public byte[] getBody() {
        // Null and empty both produce just a zero length, with no string bytes after it.
        if (url == null || url.length() == 0) {
            return ByteCodec.intToBytes(0);
        } else {
            // Default-charset bytes; the prefix counts bytes, not characters.
            byte[] urlBytes = url.getBytes();
            return ByteCodec.concat(ByteCodec.intToBytes(urlBytes.length), urlBytes);
        }
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public short getType() {
        return EventTypes.URL;
    }
}
