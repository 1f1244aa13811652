/*
 * Builds a task chain one task at a time, remembering the previously added task so each new one
 * can be passed to e together with it.
 */
package com.alibaba.cg.base.tasks.base;

import com.tmall.wireless.alpha.r;

public class TaskChainBuilder {

    private r.b_2 builder;
    private AppTask lastTask;

    public TaskChainBuilder() {
        this.builder = new r.b_2();
    }

    public TaskChainBuilder addFirst(AppTask task) {
        builder.d(task);
        lastTask = task;
        return this;
    }

    /**
     * With no earlier task this behaves like addFirst; otherwise the previous task is passed to e
     * after d(task).
     */
    public TaskChainBuilder addNext(AppTask task) {
        if (lastTask != null) {
            builder.d(task).e(lastTask);
        } else {
            builder.d(task);
        }
        lastTask = task;
        return this;
    }

    public r create() {
        return builder.create();
    }
}
