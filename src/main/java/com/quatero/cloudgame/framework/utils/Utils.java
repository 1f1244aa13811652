/*
 * Collects static helpers for network state, screen size, view trees, margins, drawable scaling,
 * and debug and activity checks. Only the network helpers keep state: getActiveNetworkInfo caches
 * the last NetworkInfo and its fetch time in two static fields, and hasInternet reads through that
 * cache. ContextUtil.mContext must be set before the network helpers are first used.
 */
package com.quatero.cloudgame.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quatero.cloudgame.widget.ContextUtil;

public class Utils {
    public static NetworkInfo sLastActiveNetworkInfo;
    public static long sLastTime;

    /**
     * 判断网络是否连通
     */
    public static boolean hasInternet() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return info != null && info.isConnectedOrConnecting();
    }


    /**
     * Utils自己缓存一份NetworkInfo，1秒内重复调用时直接返回缓存
     */
    public static NetworkInfo getActiveNetworkInfo() {
        long currentTime = System.currentTimeMillis();
        long disTime = currentTime - sLastTime;
        // The cache is refreshed when it is older than 1000 ms, when the clock went backwards
        // (negative gap) or when the cached value is null, so an offline state is re-queried on
        // each call. Example: after a fetch at 5000, a call at 5800 (gap 800) reuses it, and a
        // call at 6200 (gap 1200) fetches again.
        if (disTime > 1000 || disTime < 0 || sLastActiveNetworkInfo == null) {
            ConnectivityManager conn = (ConnectivityManager) ContextUtil.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            sLastActiveNetworkInfo = conn.getActiveNetworkInfo();
            sLastTime = currentTime;
        }
        return sLastActiveNetworkInfo;
    }

    public static int getWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 结构树的最大深度
     *
     * @param root 根节点
     */
    public static int maxDeep(View root) {
        // Leaves and empty groups count 0, and each level of nesting adds 1: for a root group
        // holding a group that holds one leaf, the inner group gives 1 and the root gives 2.
        if (!(root instanceof ViewGroup)) {
            return 0;
        }

        ViewGroup viewGroup = (ViewGroup) root;
        if (viewGroup.getChildCount() == 0) {
            return 0;
        }

        int max = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            int tmp = maxDeep(viewGroup.getChildAt(i)) + 1;
            if (tmp > max) {
                max = tmp;
            }
        }
        return max;
    }

    /**
     * 设置View的margin
     *
     * @param view   要设置的View, 可以为null
     * @param left   左边距
     * @param right  右边距
     * @param top    上边距
     * @param bottom 下边距
     */
    public static ViewGroup.LayoutParams setViewMargin(View view, int left, int right, int top, int bottom) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp;
        // Existing margin params are reused so their other fields survive. Plain params are copied
        // for their width and height, and a view without params gets wrap_content in both
        // directions.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            mlp = (ViewGroup.MarginLayoutParams) lp;
        } else {
            mlp = lp != null ? new ViewGroup.MarginLayoutParams(lp)
                    : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This method takes left, right, top, bottom, but setMargins expects left, top, right,
        // bottom, hence the reordering.
        mlp.setMargins(left, top, right, bottom);
        view.setLayoutParams(mlp);
        return mlp;
    }

    /*
     * 调整图片大小
     */
    public static Drawable zoomDrawable(Drawable drawable, Resources resources, int w, int h) {
        if (drawable == null) {
            return null;
        }
        // Any drawable other than a BitmapDrawable fails this cast with a ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        int width = bd.getBitmap().getWidth();
        int height = bd.getBitmap().getHeight();
        Matrix matrix = new Matrix();
        // Separate factors stretch each axis independently: a 100x50 bitmap with w 200 and h 25
        // scales by 2.0 and 0.5, giving 200x25 with filtering on.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);

        Bitmap newbmp = Bitmap.createBitmap(bd.getBitmap(), 0, 0, width, height, matrix, true);
        return new BitmapDrawable(resources, newbmp);
    }


    public static boolean isDebug(Context context) {
        if (context.getApplicationInfo() != null) {
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        return false;
    }

    /**
     * Activity是否可用，在完成销毁，或者后台销毁期间都是不可用的
     *
     * @param context 需要检测的Activity
     * @return activity可用，返回true；否则false
     */
    public static boolean isActivityContextValid(final Activity context) {
        // The activity must also have a window and not be restricted, so a null, finishing or
        // windowless activity counts as unusable.
        return context != null && !context.isFinishing() && !context.isRestricted() && context.getWindow() != null;
    }
}
