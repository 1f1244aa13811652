/*
 * Boot-completion callback that BoYuApplication passes to both of its boot paths; it keeps the
 * application reference but takes no action when boot finishes.
 */
package com.alibaba.cg.boyu;

class AppBootFinishListener implements com.alibaba.cg.base.tasks.boot.BootFinishListener {
    final BoYuApplication application;

    AppBootFinishListener(BoYuApplication application) {
        this.application = application;
    }

    @Override
    public void onFinish() {
    }
}
