/*
 * View geometry helpers: screen rectangles built from getLocationOnScreen and size, an on-screen
 * overlap test, and an array copy of a group's children.
 */
package com.taobao.monitor.impl.data;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /**
     * Read once at class load from the system display metrics, so later changes such as rotation
     * are not reflected unless the field is reassigned.
     */
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    private ViewUtils() {
    }

    /**
     * Whether any part of view lies inside rootView's area on screen.
     */
    public static boolean isViewInScreen(View view, View rootView) {
        Rect viewRect = screenRect(view);
        Rect rootRect = screenRect(rootView);
        // A zero-sized view never counts, even when its position lies inside the root.
        return viewRect.width() > 0 && viewRect.height() > 0 && Rect.intersects(viewRect, rootRect);
    }

    static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static View[] getChildren(ViewGroup group) {
        int count = group.getChildCount();
        View[] children = new View[count];
        for (int i = 0; i < count; i++) {
            children[i] = group.getChildAt(i);
        }
        return children;
    }
}
