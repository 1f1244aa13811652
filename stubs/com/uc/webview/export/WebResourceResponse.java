/*
 * Stand-in for the UC web view's resource response (outside code, not served): an Android
 * WebResourceResponse, handed to the WebView under it as it is.
 */
package com.uc.webview.export;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
