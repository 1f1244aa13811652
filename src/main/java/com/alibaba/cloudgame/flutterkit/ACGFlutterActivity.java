/*
 * Hosts a Flutter page in a FlutterBoost container and adds page-view tracking, a double-press
 * exit on the root route, and logging of every finish path. onCreate reads originUrl and
 * flutterPageName from the container's URL parameters, and getUrl and onBackPressed then depend on
 * flutterPageName. Tracking state is held in pageName, spm and pageParams, which setPageInfo fills
 * from a map. onResume and onPause resume and pause tracking from those fields, and hidePage
 * pauses under the old values before loading new ones. Each finish variant and onDestroy records a
 * short stack trace through logPageBug.
 */
package com.alibaba.cloudgame.flutterkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alibaba.cloudgame.flutterkit.channel.AlbumChannel;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.quatero.cloudgame.framework.utils.ExitAppUtil;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.statusbar.StatusBarCompat;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * flutter页面Activty
 */

public class ACGFlutterActivity extends FlutterBoostActivity {
  private static final String TAG = "ACGFlutterActivity";

  /**
   * These start as empty strings, not null. parseIntentParams can set them to null when the URL
   * parameters lack the key, and getUrl handles that case for flutterPageName.
   */
  protected String originUrl = "";
  protected String flutterPageName = "";
  private Map<String, String> pageParams;
  private String pageName;
  private String spm;
  protected Map<String, Object> urlParams;

  /**
   * The first back press on the root page sets this flag, and a timer clears it 2000 ms later. A
   * second press inside that window exits the app.
   */
  protected boolean exitPending = false;

  /**
   * The first press shows a toast and opens the 2000 ms window. A second press inside the window
   * waits 500 ms, then runs the normal back handling and exitApp. For example, presses at 0 ms and
   * 1500 ms exit at about 2000 ms. Presses at 0 ms and 2500 ms only show the toast twice.
   */
  private void handleBackPress() {
    if (exitPending) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // This calls the superclass handler directly, because this class's onBackPressed would
          // route back into handleBackPress.
          ACGFlutterActivity.super.onBackPressed();
          exitApp();
        }
      }, 500);
    } else {
      Toast.makeText(this, "再点一次退出App", Toast.LENGTH_SHORT).show();
      exitPending = true;
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          exitPending = false;
        }
      }, 2000);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  final void exitApp() {
    try {
      finishAffinity();
    } catch (Exception e) {
      e.printStackTrace();
    }
    ExitAppUtil.finishService(this);
    ExitAppUtil.finishProcess();
  }

  private void resumePageTracking() {
    // Without an spm nothing is reported, so a page that never receives an spm through setPageInfo
    // is not tracked.
    if (TextUtils.isEmpty(spm)) {
      return;
    }
    UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(this, pageName);
    // Existing page properties are kept and extended. spm-cnt is written before pageParams, so a
    // pageParams entry with the same key replaces it.
    Map<String, String> ps = UTAnalytics.getInstance().getDefaultTracker().getPageProperties(this);
    if (ps == null) {
      ps = new HashMap<String, String>();
    }
    ps.put("spm-cnt", spm);
    if (pageParams != null) {
      ps.putAll(pageParams);
    }
    UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(this, ps);
  }

  private void pausePageTracking() {
    // This uses the same spm guard as resumePageTracking, so appear and disappear are reported in
    // pairs.
    if (TextUtils.isEmpty(spm)) {
      return;
    }

    UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, pageName);
    UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
  }

  protected void setStatusBar() {
    LogUtil.logd(TAG, "setStatusBar");
    StatusBarCompat
        .setStatusBarColor(this, getResources().getColor(android.R.color.white), true);
  }

  protected void parseIntentParams(Intent intent) {
    // This runs only when the intent carries extras. Otherwise originUrl and flutterPageName stay
    // empty.
    if (intent.getExtras() != null) {
      urlParams = getUrlParams();
      if (urlParams != null) {
        // Both values are cast to String, so the URL parameters must hold strings under these
        // keys.
        originUrl = (String) urlParams.get("_f_origin_url");
        LogUtil.logd(TAG, "originUrl=" + originUrl);
        flutterPageName = (String) urlParams.get("flutterPageName");
      }
    }
  }

  /**
   * Logs the event with a fixed prefix, followed by the caller's stack. Frames start at index 3,
   * which leaves out the stack walk and this method. The loop stops before index 20, so at most 17
   * frames are written.
   */
  void logPageBug(String event) {
    event = "lookKaiOuXian_" + event;
    StringBuilder content = new StringBuilder(event);
    content.append("  ");
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    for (int i = 3; i < stackTrace.length && i < 20; i++) {
      content.append(stackTrace[i].getClassName());
      content.append(", ");
      content.append(stackTrace[i].getMethodName());
      content.append("-----");
    }
    TLogUtil.iLog("PageBug", "Base", content.toString());
  }

  /**
   * Pauses tracking under the current page info, then applies the new map, which may resume
   * tracking under the new name.
   */
  public void hidePage(Map params) {
    pausePageTracking();
    setPageInfo(params);
  }

  /**
   * Unlike pausePageTracking, this skips the spm check and leaves the stored page info unchanged.
   */
  public void disappearPage(Map params) {
    UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, pageName);
    UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
  }

  /**
   * Changes the caller's map: it removes pageName and spm and merges the nested "parameters"
   * entries in. The same map, without "parameters", becomes pageParams. Tracking resumes
   * only when both pageName and spm are non-empty.
   */
  public void setPageInfo(Map params) {
    if (params == null) {
      return;
    }
    pageName = (String) params.get("pageName");
    spm = (String) params.get("spm");

    params.remove("pageName");
    params.remove("spm");

    // Nested entries overwrite any top-level keys with the same name. A null or empty nested map
    // is dropped without merging.
    Map p = (Map) params.remove("parameters");
    if (p != null && !p.isEmpty()) {
      params.remove("pageName");
      params.putAll(p);
    }

    pageParams = params;

    if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(spm)) {
      Log.d(TAG, "setPageInfo mPageName=" + pageName + " mPageSpm=" + spm);
      resumePageTracking();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    Log.d(TAG, "dispatchTouchEvent:" + ev);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    Log.d(TAG, "ACGFlutterActivity finalize");
  }

  @Override
  public void finish() {
    super.finish();
    logPageBug(String.format("finish flutterPageName=%s className=%s", flutterPageName, this.getClass().getSimpleName()));
  }

  @Override
  public void finishActivity(int requestCode) {
    super.finishActivity(requestCode);
    logPageBug(String.format("finishActivity flutterPageName=%s", flutterPageName));
  }

  @Override
  public void finishActivityFromChild(@NonNull Activity child, int requestCode) {
    super.finishActivityFromChild(child, requestCode);
    logPageBug(String.format("finishActivityFromChild flutterPageName=%s", flutterPageName));
  }

  @Override
  public void finishAffinity() {
    super.finishAffinity();
    logPageBug(String.format("finishAffinity flutterPageName=%s", flutterPageName));
  }

  @Override
  public void finishAfterTransition() {
    super.finishAfterTransition();
    logPageBug(String.format("finishAfterTransition flutterPageName=%s", flutterPageName));
  }

  @Override
  public void finishAndRemoveTask() {
    super.finishAndRemoveTask();
    logPageBug(String.format("finishAndRemoveTask flutterPageName=%s", flutterPageName));
  }

  @Override
  public void finishFromChild(Activity child) {
    super.finishFromChild(child);
    logPageBug(String.format("finishFromChild flutterPageName=%s", flutterPageName));
  }

  @Override
  public String getUrl() {
    if (getIntent().hasExtra("url")) {
      return super.getUrl();
    }

    // Without a "url" extra, the route comes from flutterPageName. It falls back to "/empty_page"
    // only when flutterPageName is null; an empty string is returned unchanged.
    return flutterPageName == null ? "/empty_page" : flutterPageName;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is also forwarded to AlbumChannel, whatever its request code.
    AlbumChannel.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    logPageBug(String.format("onBackPressed flutterPageName=%s className=%s", flutterPageName, this.getClass().getSimpleName()));
    // Only the root route "/" gets the double-press exit. Every other route uses the container's
    // normal back handling.
    if ("/".equals(flutterPageName)) {
      handleBackPress();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.white));
    // This runs after super.onCreate, so flutterPageName is set before onResume and onBackPressed
    // read it.
    parseIntentParams(getIntent());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    logPageBug(String.format("onDestroy flutterPageName=%s", flutterPageName));
  }

  @Override
  public void onPause() {
    super.onPause();
    pausePageTracking();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumePageTracking();
    setStatusBar();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Log.d(TAG, "onTouchEvent:" + event);

    return super.onTouchEvent(event);
  }
}
