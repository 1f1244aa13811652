/*
 * Holds the body stream and declared length of a successful response. The length comes from
 * URLConnection.getContentLength, so it is -1 when the server sends none; release closes the
 * stream and prints an IOException rather than throwing it.
 */
package com.calbetra.agileplugin.net;

import java.io.IOException;
import java.io.InputStream;

public class HttpResponse {
    private final InputStream stream;
    private final int length;

    public HttpResponse(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }

    public InputStream getInputStream() {
        return stream;
    }

    public int getLength() {
        return length;
    }

    public void release() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
