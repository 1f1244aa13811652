/*
 * Pooled holders of a view's rectangle relative to the root view. obtain reuses a pooled instance,
 * or makes a new one, and fills its rect; recycle empties the rect and returns the instance to a
 * pool capped at 64. The pool is guarded by its own lock.
 */
package com.taobao.monitor.impl.data.calculator;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayDeque;

/**
 * A view's area on screen, relative to the root view's top left corner. Instances are pooled:
 * obtain one, recycle it when done.
 */
public class ViewSnapshot {
    private static final int MAX_POOL_SIZE = 64;
    private static final ArrayDeque<ViewSnapshot> pool = new ArrayDeque<>();

    final Rect rect = new Rect();

    private ViewSnapshot() {
    }

    public static ViewSnapshot obtain(View view, View rootView) {
        ViewSnapshot snapshot;
        synchronized (pool) {
            snapshot = pool.poll();
        }
        if (snapshot == null) {
            snapshot = new ViewSnapshot();
        }
        // The rect is filled outside the lock, so the pool itself is the only state shared between
        // threads.
        locate(view, rootView, snapshot.rect);
        return snapshot;
    }

    static void locate(View view, View rootView, Rect out) {
        int[] viewLocation = new int[2];
        int[] rootLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        rootView.getLocationOnScreen(rootLocation);
        int left = viewLocation[0] - rootLocation[0];
        int top = viewLocation[1] - rootLocation[1];
        out.set(left, top, left + view.getWidth(), top + view.getHeight());
    }

    public void recycle() {
        rect.setEmpty();
        synchronized (pool) {
            // Once 64 instances are pooled, a recycled snapshot is dropped.
            if (pool.size() < MAX_POOL_SIZE) {
                pool.offer(this);
            }
        }
    }
}
