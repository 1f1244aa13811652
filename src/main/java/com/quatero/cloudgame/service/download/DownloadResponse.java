/*
 * Plain holder pairing a download's input stream with its total length.
 */
package com.quatero.cloudgame.service.download;

import java.io.InputStream;

public class DownloadResponse {
    public InputStream responseStream;
    public long totalLength;
}
