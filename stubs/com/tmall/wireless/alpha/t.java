/*
 * Stand-in for the Alpha start-up framework's task type (outside code, not served). A task has a
 * name, a main-thread flag and a priority; the project (r) runs it after the tasks it waits for.
 */
package com.tmall.wireless.alpha;

import java.util.ArrayList;
import java.util.List;

public abstract class t implements Runnable {

    protected final String mName;
    protected final boolean mIsRunOnMainThread;
    protected final int mPriority;
    final List<t> predecessors = new ArrayList<>();

    public t(String name, boolean isRunOnMainThread, int priority) {
        this.mName = name;
        this.mIsRunOnMainThread = isRunOnMainThread;
        this.mPriority = priority;
    }
}
