package com.ali.ha.fulltrace;

/**
 * An event that also carries a binary body built with ByteCodec.
 */
public interface BodyEvent extends Event {
    byte[] getBody();
}
