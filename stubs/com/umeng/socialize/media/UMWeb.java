/*
 * Stand-in for the Umeng share SDK's Web media (outside code, not served).
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
