/*
 * Returns the fraction of the container's rectangle left after clipping to the root's bounds. It
 * returns 0 when the container is not VISIBLE, has no area or does not overlap the root.
 */
package com.taobao.monitor.impl.data.calculator;

import android.graphics.Rect;
import android.view.View;

/**
 * Scores the share of the container's area that lies inside the root view on screen.
 */
public class SpecificAreaCalculator implements VisibleCalculator {
    private final View container;
    private final View rootView;

    public SpecificAreaCalculator(View container, View rootView) {
        this.container = container;
        this.rootView = rootView;
    }

    @Override
    public float calculate() {
        if (container.getVisibility() != View.VISIBLE) {
            return 0;
        }
        Rect area = new Rect();
        ViewSnapshot.locate(container, rootView, area);
        // The area is taken before clipping, and as a long, so it serves as the denominator. A
        // 100x200 container with half its height below the root gives 10000/20000 = 0.5.
        long total = (long) area.width() * area.height();
        if (total <= 0 || !area.intersect(0, 0, rootView.getWidth(), rootView.getHeight())) {
            return 0;
        }
        return (float) ((long) area.width() * area.height()) / total;
    }
}
