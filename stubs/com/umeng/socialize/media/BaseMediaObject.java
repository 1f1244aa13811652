/*
 * Stand-in for the Umeng share SDK's linked media (outside code, not served): the url, title and
 * description that a video or web share carries.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    private final String url;
    private String title;
    private String description;

    BaseMediaObject(String url) {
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
        return getClass().getSimpleName() + "{" + url + ", " + title + ", " + description + "}";
    }
}
