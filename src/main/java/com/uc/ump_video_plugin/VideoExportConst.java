package com.uc.ump_video_plugin;

public class VideoExportConst {

    /** The player core behind a video view. */
    public enum VideoViewType {
        UNKNOWN, APOLLO, SYSTEM
    }
}
