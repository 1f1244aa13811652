/*
 * Walks the container's view tree recursively and returns drawn leaves divided by counted leaves,
 * or 0 when none are counted. The two counters are fields reset at the start of each calculate
 * call.
 */
package com.taobao.monitor.impl.data.calculator;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.monitor.impl.data.ViewUtils;

/**
 * Scores the share of leaf views that show content: text views with text, image views with an
 * image, any other leaf, each visible on screen. Strict counts every leaf; otherwise leaves that
 * are hidden or off screen are left out.
 */
public class ShadowCalculator implements VisibleCalculator {
    private final View container;
    private final View rootView;
    private final boolean strict;
    private int leaves;
    private int drawn;

    public ShadowCalculator(View container, View rootView, boolean strict) {
        this.container = container;
        this.rootView = rootView;
        this.strict = strict;
    }

    @Override
    public float calculate() {
        leaves = 0;
        drawn = 0;
        walk(container);
        return leaves == 0 ? 0 : (float) drawn / leaves;
    }

    private void walk(View view) {
        // An empty view group is treated as a leaf and, being neither a TextView nor an ImageView,
        // counts as content when visible.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i));
            }
            return;
        }
        boolean visible = view.getVisibility() == View.VISIBLE && parentsVisible(view)
                && ViewUtils.isViewInScreen(view, rootView);
        // In strict mode hidden leaves still raise the denominator but never the numerator. For
        // example, 4 leaves of which 2 are visible and filled give 0.5 in strict mode and 1.0
        // otherwise.
        if (!visible && !strict) {
            return;
        }
        leaves++;
        if (visible && hasContent(view)) {
            drawn++;
        }
    }

    private boolean parentsVisible(View view) {
        View current = view;
        // Stops at the container, or when the parent is not a View, so ancestors above the
        // container are never checked.
        while (current != container && current.getParent() instanceof View) {
            current = (View) current.getParent();
            if (current.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private boolean hasContent(View view) {
        if (view instanceof TextView) {
            return !TextUtils.isEmpty(((TextView) view).getText());
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        return true;
    }
}
