/*
 * Stand-in for the Umeng share SDK's Video media (outside code, not served): its url, title and
 * description.
 */
package com.umeng.socialize.media;

public class UMVideo {

    private final String url;
    private String title;
    private String description;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "UMVideo{" + url + ", " + title + ", " + description + "}";
    }
}
