/*
 * Stand-in for the UC web view's SSL error handler (outside code, not served): it answers the
 * Android WebView's handler.
 */
package com.uc.webview.export;

public class SslErrorHandler {

    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void cancel() {
        handler.cancel();
    }
}
