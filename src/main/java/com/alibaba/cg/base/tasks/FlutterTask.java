package com.alibaba.cg.base.tasks;

import android.app.Application;
import android.content.Context;

import com.alibaba.cg.base.tasks.base.AppTask;
import com.alibaba.cloudgame.flutterkit.ACGFlutterManager;
import com.idlefish.flutterboost.FlutterBoost;
import com.uc.ump_video_plugin.UmpVideoPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Starts the Flutter side of the app: creates the app's one engine, hands it to FlutterBoost, where
 * the containers and the rest of the app reach it, and binds the app's channels and plug-ins on it.
 */
public class FlutterTask extends AppTask {

    public FlutterTask(Context context, boolean isRunOnMainThread) {
        super(context, "FlutterTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        Application application = (Application) mContext.getApplicationContext();
        FlutterEngine engine = new FlutterEngine(application);
        FlutterBoost.instance().setup(application, engine);
        ACGFlutterManager.registerWith(application, engine.getDartExecutor());
        ACGFlutterManager.registerPlugin(engine);
        engine.getPlugins().add(new UmpVideoPlugin());
    }
}
