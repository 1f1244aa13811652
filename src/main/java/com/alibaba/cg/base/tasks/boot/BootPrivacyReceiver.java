/*
 * Starts the boot sequence through BootManager when it receives the boot-task-start action,
 * passing along the listener given at construction.
 */
package com.alibaba.cg.base.tasks.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.cg.boyu.BoYuApplication;

/**
 * It has no no-argument constructor, so it can only be registered from code, not declared in a
 * manifest.
 */
public class BootPrivacyReceiver extends BroadcastReceiver {

  private final BootFinishListener finishListener;

  public BootPrivacyReceiver(BootFinishListener finishListener) {
    this.finishListener = finishListener;
  }

  public static String bootTaskStartAction = "com.alibaba.cg.ott.intent.action.BOOT_TASK_START_ACTION";

  @Override
  public void onReceive(Context context, Intent intent) {


    String action = intent.getAction();
    // Calling equals on the constant means a null action simply fails the check; the application
    // comes from BoYuApplication, not the receiver context.
    if(bootTaskStartAction.equals(action)) {
      BootManager.getInstance().start(BoYuApplication.getInstance(), finishListener);
    }
  }
}
