/*
 * Base for a named boot sequence that runTask executes against the application and that may report
 * completion through finishListener.
 */
package com.alibaba.cg.base.tasks.boot;

import android.app.Application;

public abstract class BootProject {

  protected final String name;
  /**
   * Not final, so BootTaskFactory can attach a listener to a preset project.
   */
  protected BootFinishListener finishListener;

  protected BootProject(String name) {
    this(name, null);
  }

  protected BootProject(String name, BootFinishListener finishListener) {
    this.name = name;
    this.finishListener = finishListener;
  }

  protected abstract void runTask(Application application);
}
