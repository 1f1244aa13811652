/*
 * Lazily created singleton that picks a boot project from BootTaskFactory and runs it with the
 * given application.
 */
package com.alibaba.cg.base.tasks.boot;

import android.app.Application;

public class BootManager {

  public static BootManager getInstance() {
    return InstanceHolder.instance;
  }

  public void start(Application application, BootFinishListener finishListener) {
    BootProject project = BootTaskFactory.createTask(finishListener);
    project.runTask(application);
  }

  private BootManager() {
  }


  /**
   * The instance is built when InstanceHolder is first loaded, which happens on the first
   * getInstance call.
   */
  private static class InstanceHolder {
    public static BootManager instance = new BootManager();
  }
}
