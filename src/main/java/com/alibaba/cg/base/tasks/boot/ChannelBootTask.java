/*
 * Boot sequence for non-main processes: it starts an empty task chain and then notifies the
 * listener.
 */
package com.alibaba.cg.base.tasks.boot;

import android.app.Application;

import com.alibaba.cg.base.tasks.base.TaskChainBuilder;

public class ChannelBootTask extends BootProject {

  ChannelBootTask(String name, BootFinishListener finishListener) {
    super(name, finishListener);
  }

  @Override
  protected void runTask(Application application) {
    // No tasks are added, so the chain built here is empty before start(true) is called.
    new TaskChainBuilder().create().start(true);
    if(finishListener != null) {
      finishListener.onFinish();
    }
  }
}
