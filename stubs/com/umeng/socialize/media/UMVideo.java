/*
 * Stand-in for the Umeng share SDK's Video media (outside code, not served).
 */
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {

    public UMVideo(String url) {
        super(url);
    }
}
