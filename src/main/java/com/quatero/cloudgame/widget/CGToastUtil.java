/*
 * Shows custom toasts from any thread and cancels them. showToast moves the work to the main
 * thread, through runOnUiThread for a live Activity or a main-looper Handler otherwise. There
 * ToastRunnable builds a centered, rounded, translucent black TextView toast, stores it in the
 * static mToast and shows it. The no-argument cancelToast cancels whatever mToast holds, and the
 * one-argument form cancels a given toast, both on the main thread.
 */
package com.quatero.cloudgame.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 保证toast显示原子化
 */
@SuppressWarnings("unused")
public class CGToastUtil {

    /**
     * Latest toast built by ToastRunnable, replaced on each show, so cancelToast() reaches only
     * the most recent one.
     */
    public static Toast mToast;

    public static void show(Toast toast) {
        if (toast != null) {
            toast.show();
        }
    }

    public static void cancelToast(final Toast toast) {
        if (toast == null) {
            return;
        }

        Looper mainLooper = Looper.getMainLooper();
        // Cancel runs inline on the main thread and is posted to it otherwise, so callers may use
        // any thread.
        if (mainLooper.getThread() == Thread.currentThread()) {
            toast.cancel();
        } else {
            Handler mHandler = new Handler(mainLooper);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            });
        }
    }

    public static void cancelToast() {
        if (mToast == null) {
            return;
        }

        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            mToast.cancel();
        } else {
            Handler mHandler = new Handler(mainLooper);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mToast is read when the post runs, so a toast shown after the post but
                    // before it runs is the one cancelled.
                    mToast.cancel();
                }
            });
        }
    }

    /**
     * Show the view for the specified duration.
     */
    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * showToast
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        if (context == null) {
            return;
        }

        // runOnUiThread runs at once when already on the UI thread; a finishing activity gets no
        // toast.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new ToastRunnable(context, text, duration));
            }
        } else {
            // Other contexts, such as the application, post to their main looper, so the toast
            // appears only after this call returns.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new ToastRunnable(context, text, duration));
        }
    }

    private static class ToastRunnable implements Runnable {
        public final Context context;
        public final CharSequence text;
        public final int duration;

        public ToastRunnable(Context argContext, CharSequence argText, int argDuration) {
            context = argContext;
            text = argText;
            duration = argDuration;
        }

        private Drawable createBackground(Context context) {
            float radius = DisplayUtils.dip2px(context, 29);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(radius);
            drawable.setColor(ColorUtils.setAlphaComponent(Color.BLACK, 0xCC)); // 80% 不透明黑色
            return drawable;
        }

        private Toast createToast(Context context, CharSequence text) {
            // The toast and its TextView are built on the application context rather than the
            // caller's, so they do not hold an Activity that may finish while the toast is
            // visible.
            Toast toast = new Toast(context.getApplicationContext());

            TextView textView = new TextView(context.getApplicationContext());
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setBackground(createBackground(context.getApplicationContext()));

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Padding is 20dp across and 9dp down; width then stays between 150dp and 275dp, so
            // even one short word gets a 150dp box.
            textView.setPadding(DisplayUtils.dip2px(context, 20),
                    DisplayUtils.dip2px(context, 9),
                    DisplayUtils.dip2px(context, 20),
                    DisplayUtils.dip2px(context, 9));

            textView.setMinWidth(DisplayUtils.dip2px(context, 150));
            textView.setMaxWidth(DisplayUtils.dip2px(context, 275));

            textView.setLayoutParams(layoutParams);

            toast.setView(textView);
            toast.setGravity(Gravity.CENTER, 0, 0); //显示在屏幕正中央
            return toast;
        }

        @Override
        public void run() {
            try {
                // Rechecked here because the activity may have started finishing between the post
                // and this run.
                if (context == null) {
                    return;
                }

                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing()) {
                        return;
                    }
                }

                // A new toast is built on every call and replaces mToast without cancelling the
                // previous one.
                mToast = createToast(context, text);

                if (mToast != null) {
                    mToast.setDuration(duration);
                    mToast.show();
                }
            } catch (Exception e) {
                // Errors in building or showing the toast are printed and go no further than this
                // Runnable.
                e.printStackTrace();
            }

        }
    }
}
