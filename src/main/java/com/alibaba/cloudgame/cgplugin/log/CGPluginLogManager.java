/*
 * Routes plugin log output and registers a monitor adapter at startup. init first installs a
 * LogCallback into Logger, then registers a new CGPluginMonitorAdapter with the CGPluginManager
 * singleton. Every message goes to TLog.loge whatever its level, and the d, e and w variants
 * without a throwable also echo to the Android log when isDebug is true.
 */
package com.alibaba.cloudgame.cgplugin.log;

import android.util.Log;

import com.alibaba.cloudgame.cgplugin.CGPluginManager;
import com.alibaba.cloudgame.cgplugin.log.monitor.CGPluginMonitorAdapter;
import com.calbetra.agileplugin.log.LogCallback;
import com.calbetra.agileplugin.log.Logger;
import com.taobao.tao.log.TLog;

/**
 * CGPlugin日志管理
 */
public class CGPluginLogManager {
  
  public static void init(boolean isDebug) {
    initLog(isDebug);
    CGPluginMonitorAdapter monitorInterface = new CGPluginMonitorAdapter();
    CGPluginManager.instance().registerMonitor(monitorInterface);
  }

  // 初始化插件日志输出
  private static void initLog(final boolean isDebug) {
    // Written straight to the Android log before the callback is installed, so this line appears
    // whatever isDebug is.
    Log.d("CGPlugin", "CGPluginLogManager initLog isDebug=" + isDebug);
    // isDebug is captured when the callback is created, so switching console output needs another
    // init call.
    Logger.setLogger(new LogCallback() {

      @Override
      public void d(String tag, String msg) {
        if (isDebug) {
          Log.d(tag, msg);
        }
        TLog.loge(tag, msg);
      }

      @Override
      public void e(String tag, String msg) {
        if (isDebug) {
          Log.e(tag, msg);
        }
        TLog.loge(tag, msg);
      }

      @Override
      public void w(String tag, String msg) {
        if (isDebug) {
          Log.w(tag, msg);
        }
        TLog.loge(tag, msg);
      }

      // The throwable variants skip the Android log even in debug mode and forward only the
      // message text to TLog.
      @Override
      public void d(String tag, String msg, Throwable throwable) {
        TLog.loge(tag, msg);
      }

      @Override
      public void e(String tag, String msg, Throwable throwable) {
        TLog.loge(tag, msg);
      }

      @Override
      public void w(String tag, String msg, Throwable throwable) {
        TLog.loge(tag, msg);
      }
    });
  }
  
}
