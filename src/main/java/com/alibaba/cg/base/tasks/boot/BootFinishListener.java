/*
 * Callback invoked when a boot project finishes its runTask work.
 */
package com.alibaba.cg.base.tasks.boot;

public interface BootFinishListener {
  void onFinish();
}
