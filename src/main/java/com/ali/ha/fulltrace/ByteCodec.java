/*
 * Stateless static helpers whose outputs callers join into event bodies.
 */
package com.ali.ha.fulltrace;

import java.nio.ByteBuffer;

/**
 * Builds event bodies: ints and floats as 4 big-endian bytes, parts joined in order.
 */
public class ByteCodec {
    private ByteCodec() {
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] floatToBytes(float value) {
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    public static byte[] concat(byte[]... parts) {
        // Lengths are summed first so the buffer is allocated at exactly the total size: two
        // 4-byte parts give an 8-byte array, and no parts give an empty one. A null part throws
        // NullPointerException.
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] part : parts) {
            buffer.put(part);
        }
        return buffer.array();
    }
}
