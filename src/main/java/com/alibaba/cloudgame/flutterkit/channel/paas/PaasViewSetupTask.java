/*
 * Prepares a black container inside the activity's content view and starts the game in it. It
 * reuses the FrameLayout with id game_paas_channel_content after emptying it, or creates one at
 * child index 0, which draws it behind the other content. It then asks the plugin to ensure its
 * manager, calls startGameInView and answers the Flutter result.
 */
package com.alibaba.cloudgame.flutterkit.channel.paas;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.flutterkit.R;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.plugin.common.MethodChannel;

class PaasViewSetupTask implements Runnable {

  final PaasPlugin plugin;
  final Activity activity;
  final MethodChannel.Result result;

  PaasViewSetupTask(PaasPlugin plugin, Activity activity, MethodChannel.Result result) {
    this.plugin = plugin;
    this.activity = activity;
    this.result = result;
  }

  @Override
  public void run() {
    try {
      FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
      ViewGroup paasContent = (ViewGroup) content.findViewById(R.id.game_paas_channel_content);
      if (paasContent == null) {
        LogUtil.logd("ACGGamePaaSSdkFlutterPlugin", "paasContent is null");
        paasContent = new FrameLayout(activity);
        // The id lets the next run find and reuse this container instead of adding another.
        paasContent.setId(R.id.game_paas_channel_content);
        content.addView(paasContent, 0);
        paasContent.setBackgroundColor(Color.rgb(0, 0,0));
      } else {
        LogUtil.logd("ACGGamePaaSSdkFlutterPlugin", "paasContent is not null, remove all views");
        paasContent.removeAllViews();
      }

      plugin.ensureManager();
      if (plugin.manager != null) {
        plugin.manager.startGameInView(activity, (FrameLayout) paasContent);
      }
      // Reports success(-1) even when manager is null and nothing was started.
      result.success(-1);
    } catch (Throwable error) {
      // Any throwable is reported as error 1001, such as a null activity or a content view that is
      // not a FrameLayout.
      LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "the activity is empty");
      result.error("1001", "the Activity is empty", null);
      error.printStackTrace();
    }
  }
}
