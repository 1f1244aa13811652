/*
 * Forwards the boot-finish callback to its WelcomeActivity, always passing true, which continues
 * into the permission check and home jump.
 */
package com.alibaba.cg.boyu.welcome;

import com.alibaba.cg.base.tasks.boot.BootFinishListener;

class BootTaskFinishListener implements BootFinishListener {
    final WelcomeActivity activity;

    BootTaskFinishListener(WelcomeActivity activity){
        this.activity  =  activity;
    }

    @Override
    public void onFinish() {
        activity.onBootTaskFinish(true);
    }
}
