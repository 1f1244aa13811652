package com.ali.ha.fulltrace;

/**
 * A full-trace event: when it happened and which kind it is.
 */
public interface Event {
    long getTime();

    short getType();
}
