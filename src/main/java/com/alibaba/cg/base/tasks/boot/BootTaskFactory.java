/*
 * Chooses the boot project for the current process: in the main process an override set through
 * setOverrideTask wins over a new MainBootTask, and any other process gets a ChannelBootTask.
 */
package com.alibaba.cg.base.tasks.boot;

import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.XUtils;

public class BootTaskFactory {


    /**
     * When set, it is only used in the main process.
     */
    private static BootProject overrideTask;

    static BootProject createTask(BootFinishListener finishListener) {
        return buildTask(finishListener);
    }

    private static BootProject buildTask(BootFinishListener finishListener) {
        BootProject task;

        if (XUtils.isMainProcess(ContextUtil.getContext())) {
            if (overrideTask != null) {
                task = overrideTask;
                // The shared override instance is reused, so each build replaces the listener from
                // the previous call.
                task.finishListener = finishListener;

            } else {
                task = new MainBootTask("MainBootProject", finishListener);
            }
        } else {
            task = new ChannelBootTask("ChannelBootProject", finishListener);

        }
        return task;

    }

    public static void setOverrideTask(BootProject task) {
        overrideTask = task;
    }
}
