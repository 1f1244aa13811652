package com.alibaba.cg.base.tasks;

import android.app.Application;

import com.alibaba.cg.base.tasks.base.AppTask;
import com.alibaba.cloudgame.flutterkit.ACGFlutterManager;
import com.idlefish.flutterboost.FlutterBoost;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Starts Flutter: creates the app's one engine, hands it to FlutterBoost, where the containers and
 * the rest of the app reach it, and binds the app's channels and plug-ins on it.
 */
public class FlutterTask extends AppTask {

    public FlutterTask(Application application, boolean isRunOnMainThread) {
        super(application, "FlutterTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        // Both boot projects add this task; the engine made first stays.
        if (FlutterBoost.instance().getEngine() != null) {
            LogUtil.logd("QW.Application", "FlutterTask: engine exists");
            return;
        }
        Application application = (Application) mContext;
        FlutterEngine engine = new FlutterEngine(application);
        FlutterBoost.instance().setup(application, engine);
        ACGFlutterManager.registerWith(application, engine.getDartExecutor());
        ACGFlutterManager.registerPlugin(engine);
    }
}
