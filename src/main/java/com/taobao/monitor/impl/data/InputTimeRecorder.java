package com.taobao.monitor.impl.data;

/**
 * The time of the last user input, and the page that was started last.
 */
public class InputTimeRecorder {
    public static final InputTimeRecorder INSTANCE = new InputTimeRecorder();

    public static volatile long lastInputTime = 0;

    private volatile String pageName;

    private InputTimeRecorder() {
    }

    public void recordPage(String pageName) {
        this.pageName = pageName;
    }
}
