/*
 * Main-process boot sequence that starts a FlutterTask chain and then a ProtocolTask chain, each
 * containing one task, and then notifies the listener.
 */
package com.alibaba.cg.base.tasks.boot;

import android.app.Application;

import com.alibaba.cg.base.tasks.FlutterTask;
import com.alibaba.cg.base.tasks.ProtocolTask;
import com.alibaba.cg.base.tasks.base.TaskChainBuilder;
import com.quatero.cloudgame.widget.LogUtil;

public class MainBootTask extends BootProject {

  MainBootTask(String name, BootFinishListener finishListener) {
    super(name, finishListener);
  }

  @Override
  protected void runTask(Application application) {
    LogUtil.logd("QW.Application", "startTask");

    // Each task gets its own builder, so the two chains have no link between them; Flutter's
    // start(true) is called first.
    TaskChainBuilder flutterTaskBuilder = new TaskChainBuilder();
    flutterTaskBuilder.addFirst(new FlutterTask(application, true));
    flutterTaskBuilder.create().start(true);

    TaskChainBuilder protocolTaskBuilder = new TaskChainBuilder();
    protocolTaskBuilder.addFirst(new ProtocolTask(application, true));
    protocolTaskBuilder.create().start(true);

    // Called once both start calls have returned.
    if(finishListener != null) {
      finishListener.onFinish();
    }
  }
}
