/*
 * Answers Flutter method-channel calls that place Lottie animations over the app and erase parts
 * of them with touch strokes. Each call first goes through ensureClearLayout, which finds or
 * creates a ClearLayout in the activity's content view. dispatchMethod then routes the call by
 * method name to a handler, which forwards coordinates converted to pixels to that layout.
 * Handlers return quietly when no layout could be set up, yet every known method still reports
 * success. The layout reference and the cached screen density are kept across calls.
 */
package com.alibaba.cloudgame.flutterkit.channel.lottie;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieDrawable;
import com.idlefish.flutterboost.FlutterBoost;
import com.taobao.application.common.AppLifecycleFacade;

import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LottieChannel implements MethodChannel.MethodCallHandler {

    private float density = -1;
    private ClearLayout clearLayout;

    /**
     * Prefers the activity FlutterBoost reports and falls back to the app's top activity.
     */
    private Activity getActivity() {
       Activity activity = FlutterBoost.instance().currentActivity();
       if (null == activity) {
           activity = AppLifecycleFacade.getTopActivity();
       }
       return activity;
   }

    /**
     * Rounds to the nearest pixel. For example, 10 dip at density 2.75 gives 27.5 + 0.5, which
     * truncates to 28. The density is taken from the activity that getActivity returns.
     */
    int toPixels(int dip) {
        if (density < 0) {
            density = getActivity()
                    .getResources()
                    .getDisplayMetrics()
                    .density;
        }

        return (int)(dip * density + 0.5f);
    }

    void clearAll() {
        if (null == clearLayout) {
            return;
        }

        // The field keeps pointing at the detached layout; the next addLottieView call finds no
        // ClearLayout under the content view, drops it and builds a fresh one.
        detachLayout();
    }

    void addClearNewPath(
            ClearLayout clearLayout,
            @NonNull MethodCall call,
            @NonNull MethodChannel.Result result
    ) {
        if (null == this.clearLayout) {
            return;
        }

        // All three arguments must be present, as they unbox to int. The width is passed on
        // unconverted and Entry.place hands it to DisplayUtils.dip2px, while x and y become pixels
        // here.
        int strokeWidth = call.argument("width");
        int x = call.argument("x");
        int y = call.argument("y");
        clearLayout.updateEntries(strokeWidth, toPixels(x), toPixels(y));
    }

    void ensureClearLayout(@NonNull MethodCall call) {
        // Only addLottieView re-checks the view tree. If no ClearLayout is a direct child of the
        // content view, the reference is dropped so a new one is built below; if a different one
        // is found, the old layout is emptied and detached and the found one is adopted.
        if ("addLottieView".equals(call.method)) {
            boolean bFind = false;
            ClearLayout targetClearLayout = null;

            FrameLayout rootFrameLayout = (FrameLayout) getActivity()
                    .findViewById(android.R.id.content);
            int childCount = rootFrameLayout.getChildCount();
            for (int i = 0; i < childCount; i += 1) {
                View insideView = rootFrameLayout.getChildAt(i);
                if (insideView instanceof ClearLayout) {
                    targetClearLayout = (ClearLayout) insideView;
                    bFind = true;
                    break;
                }
            }

            if (!bFind) {
                clearLayout = null;
            } else if (clearLayout != targetClearLayout) {
                detachLayout();
                clearLayout = targetClearLayout;
            }
        }

        if (null != clearLayout) {
            return;
        }

        Activity activity = getActivity();
        FrameLayout rootFrameLayout = (FrameLayout) activity
                .findViewById(android.R.id.content);
        int childCount = rootFrameLayout.getChildCount();

        ViewGroup.LayoutParams layoutParam =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

        // The layout is inserted at the index of the first FlutterView, so it comes before that
        // view in drawing order. Without a FlutterView child no layout is created, and every
        // handler returns early.
        for (int i = 0; i < childCount; i += 1) {
            View insideView = rootFrameLayout.getChildAt(i);
            if (insideView instanceof FlutterView) {
                clearLayout = new ClearLayout(activity);
                rootFrameLayout.addView(clearLayout, i, layoutParam);
                break;
            }
        }
    }

    void detachLayout() {
        if (null == clearLayout) {
            return;
        }

        // Emptying first also cancels the layout's pending removal and redraw tasks.
        clearLayout.removeAllViews();
        ViewGroup vg = (ViewGroup)clearLayout.getParent();
        if (null != vg) {
            vg.removeView(clearLayout);
        }
    }

    void addLottieAnimation(
            ClearLayout clearLayout,
            @NonNull MethodCall call,
            @NonNull MethodChannel.Result result
    ) {
        if (null == this.clearLayout) {
            return;
        }

        // x, y, width, height, duration and rotation must be present, since they unbox to int;
        // pivotX and pivotY may be absent and are only used when rotation is non-zero.
        String json = call.argument("json");
        int desiredX = call.argument("x");
        int desiredY = call.argument("y");
        int desiredWidth = call.argument("width");
        int desiredHeight = call.argument("height");
        int desiredTime = call.argument("duration");
        int desiredRotation = call.argument("rotation");
        Integer pivotX = call.argument("pivotX");
        Integer pivotY = call.argument("pivotY");

        if (null != pivotX) {
            pivotX = toPixels(pivotX);
        }
        if (null != pivotY) {
            pivotY = toPixels(pivotY);
        }

        LottieClearView lottieView = new LottieClearView(clearLayout.getContext());
        if (null != json && json.length() > 0 &&
                (json.charAt(0) == '/' || json.startsWith("file://"))) {
            // local json
            if (json.startsWith("file://")) {
                json = json.substring("file://".length());
            }

            try {
                lottieView.setAnimation(new FileInputStream(json), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // flutter asset
            lottieView.setAnimation("flutter_assets/" + json);
        }
        // Loops until it is removed by its duration, by clearAllLottie or by clear.
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.playAnimation();

        // Size and position arrive in dip and become pixels; the position is applied as top-left
        // margins inside the full-screen layout.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                toPixels(desiredWidth),
                toPixels(desiredHeight)
        );
        int screenX = toPixels(desiredX);
        int screenY = toPixels(desiredY);
        ((FrameLayout.LayoutParams) lp).leftMargin = screenX;
        ((FrameLayout.LayoutParams) lp).topMargin = screenY;
        clearLayout.addLottieView(lottieView, lp,
                desiredTime, desiredRotation, pivotX, pivotY);
    }

    void appendClearPoint(
            ClearLayout clearLayout,
            @NonNull MethodCall call,
            @NonNull MethodChannel.Result result
    ) {
        if (null == this.clearLayout) {
            return;
        }

        int x = call.argument("x");
        int y = call.argument("y");
        clearLayout.invalidateEntries(toPixels(x), toPixels(y));
    }

    void clearAllLottie(
            ClearLayout clearLayout,
            @NonNull MethodCall call,
            @NonNull MethodChannel.Result result
    ) {
        if (null == this.clearLayout) {
            return;
        }

        // Removes every animation but leaves the layout attached, unlike clear.
        clearLayout.removeAllViews();
    }

    void handleClearByTouch(
            ClearLayout clearLayout,
            @NonNull MethodCall call,
            @NonNull MethodChannel.Result result
    ) {
        if (null == this.clearLayout) {
            return;
        }

        // clear must be present, as it unboxes to boolean.
        boolean needClearEnable = call.argument("clear");
        clearLayout.setNeedClearPath(needClearEnable);
    }

    void dispatchMethod(
            ClearLayout clearLayout,
            @NonNull MethodCall call,
            @NonNull MethodChannel.Result result
    ) {
        // Every handled name ends in result.success(null), even when the handler returned early;
        // unknown names get notImplemented instead.
        switch (call.method) {
            case "addLottieView":
                addLottieAnimation(clearLayout, call, result);
                break;
            case "clearAllLottie":
                clearAllLottie(clearLayout, call, result);
                break;
            case "clearByTouch":
                handleClearByTouch(clearLayout, call, result);
                break;
            case "addClearNewPath":
                addClearNewPath(clearLayout, call, result);
                break;
            case "appendClearPoint":
                appendClearPoint(clearLayout, call, result);
                break;
            case "clear":
                clearAll();
                break;
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d("ACGLottieChannel", "ACGLottieChannel finalize");
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // The lookup runs before dispatch so that handlers see the current layout. Dispatch passes
        // the field, so the clearLayout parameter and this.clearLayout are the same object.
        ensureClearLayout(call);
        dispatchMethod(clearLayout, call, result);
    }
}
