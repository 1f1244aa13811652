/*
 * Measures frame rate and jank for one activity while the user is scrolling. Construction looks up
 * the FPS and window-event dispatchers and registers for touch events. It also posts a draw
 * listener onto the activity's decor view. Each ACTION_MOVE touch opens a 2-second window, and
 * onDraw times the gaps between draws only inside that window. After just over a second of counted
 * gaps, onDraw reports the frame count, a level and the jank count, then resets. removeObserver
 * undoes both registrations.
 */
package com.taobao.monitor.impl.data.fps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.taobao.monitor.common.util.Clock;
import com.taobao.monitor.impl.data.InputTimeRecorder;
import com.taobao.monitor.impl.trace.ActivityFpsDispatcher;
import com.taobao.monitor.impl.trace.Dispatcher;
import com.taobao.monitor.impl.trace.TraceUtils;
import com.taobao.monitor.impl.trace.WindowEventDispatcher;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FPSCollector implements ViewTreeObserver.OnDrawListener, WindowEventDispatcher.WindowEventListener {

    private static final String TAG = "DrawTimeCollector";

    /**
     * A weak reference, so the collector does not keep a finished activity alive; removeObserver
     * simply stops if the activity is gone.
     */
    private final WeakReference<Activity> activityWeakRef;

    /**
     * Set only after a draw passes the 2-second scroll check. The first draw after a long pause
     * therefore sees a gap of 200 ms or more and is not counted.
     */
    private long lastDrawTime = Clock.currentTimeMillis();

    /**
     * Sum of the counted draw gaps in the current window; a report is sent once it exceeds 1000
     * ms.
     */
    private long totalTime = 0;

    private int jankCount = 0;

    /**
     * Counts draws in the current window rather than holding a rate. Since a window spans just
     * over a second, the count reads as frames per second.
     */
    private int fps = 0;

    private ActivityFpsDispatcher fpsDispatcher;

    private WindowEventDispatcher windowEventDispatcher;

    /**
     * 最近一次滑动事件的时间，只统计其后2s内的绘制
     */
    private long moveTime;

    public FPSCollector(Activity activity) {
        activityWeakRef = new WeakReference<>(activity);
        // The dispatchers are resolved before the draw listener is posted, so fpsDispatcher is
        // already set when onDraw first runs.
        initDispatcher();
        addObserver(activity);
    }

    private void addObserver(Activity activity){
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        final View view = window.getDecorView();
        if (view == null) {
            return;
        }
        // Registration is posted to the main looper so the listener is added on the UI thread.
        // isAlive is checked because adding to a dead ViewTreeObserver throws
        // IllegalStateException.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnDrawListener(FPSCollector.this);
                }
            }
        });
    }

    private void initDispatcher() {
        Dispatcher dispatcher = TraceUtils.getDispatcher("ACTIVITY_FPS_DISPATCHER");
        if (dispatcher instanceof ActivityFpsDispatcher) {
            fpsDispatcher = (ActivityFpsDispatcher) dispatcher;
        }

        dispatcher = TraceUtils.getDispatcher("WINDOW_EVENT_DISPATCHER");
        if (dispatcher instanceof WindowEventDispatcher) {
            windowEventDispatcher = (WindowEventDispatcher) dispatcher;
            windowEventDispatcher.addListener(this);
        }
    }

    @Override
    public void onDraw() {
        // Starts at 0, so no draw is counted until the first move event.
        long currentTime = Clock.currentTimeMillis();

        //只统计最近一次滑动后2s内的绘制
        if((currentTime - moveTime) > 2 * 1000){
            return;
        }

        long timeCost = currentTime - lastDrawTime;
        // Gaps of 200 ms or more are treated as idle time and not as frames, though lastDrawTime
        // still advances past them.
        if (timeCost < 200) {

            totalTime += timeCost;
            fps++;
            // A gap over 32 ms is about two 16 ms frames, so it counts as a jank.
            if (timeCost > 32) {
                jankCount++;
            }

            // Example: 60 gaps of 17 ms sum to 1020 ms, which exceeds 1000, so fps 60 and level 0
            // are reported.
            if (totalTime > 1000) {
                // Short gaps can push the count past 60 in a window, so it is capped at the
                // display's nominal rate.
                if (fps > 60) {
                    fps = 60;
                }

                if (!TraceUtils.isEmpty(fpsDispatcher)) {
                    fpsDispatcher.onFps(fps);
                    // One level per fps value: 0 at 50 and above, 1 at 40, 2 at 30, 3 below 30.
                    fpsDispatcher.onFpsLevel(fps >= 50 ? 0 : fps >= 40 ? 1 : fps >= 30 ? 2 : 3);
                    fpsDispatcher.onJankCount(jankCount);
                }

                totalTime = 0;
                fps = 0;
                jankCount = 0;
            }
        }
        lastDrawTime = currentTime;
    }

    @Override
    public void onTouch(Activity activity, MotionEvent event, long traceTime) {
        // Every touch action updates the shared last-input time, but only ACTION_MOVE renews the
        // draw-counting window.
        InputTimeRecorder.lastInputTime = Clock.currentTimeMillis();
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            moveTime = Clock.currentTimeMillis();
        }
    }

    @Override
    public void onKey(Activity activity, KeyEvent event, long traceTime) {

    }

    public void removeObserver() {
        if (!TraceUtils.isEmpty(windowEventDispatcher)) {
            windowEventDispatcher.removeListener(this);
        }

        Activity activity = activityWeakRef.get();
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        View view = window.getDecorView();
        if (view == null) {
            return;
        }

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.removeOnDrawListener(this);
    }

}
