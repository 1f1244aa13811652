package com.taobao.monitor.impl.data.calculator;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Scores how much of a group's on-screen area its drawn children cover: the group is cut into
 * square cells of cellSize pixels, and a cell counts when its centre lies in a child's area.
 */
public class GroupAreaCalculator {
    private final int cellSize;

    public GroupAreaCalculator(int cellSize) {
        this.cellSize = Math.max(1, cellSize);
    }

    public float calculateArea(ViewGroup group, List<ViewSnapshot> drawnChildren, View rootView) {
        Rect groupRect = new Rect();
        ViewSnapshot.locate(group, rootView, groupRect);
        Rect rootRect = new Rect(0, 0, rootView.getWidth(), rootView.getHeight());
        if (!groupRect.intersect(rootRect)) {
            return 0;
        }
        int cells = 0;
        int covered = 0;
        for (int y = groupRect.top; y < groupRect.bottom; y += cellSize) {
            for (int x = groupRect.left; x < groupRect.right; x += cellSize) {
                cells++;
                int centreX = Math.min(x + cellSize / 2, groupRect.right - 1);
                int centreY = Math.min(y + cellSize / 2, groupRect.bottom - 1);
                for (ViewSnapshot child : drawnChildren) {
                    if (child.rect.contains(centreX, centreY)) {
                        covered++;
                        break;
                    }
                }
            }
        }
        return cells == 0 ? 0 : (float) covered / cells;
    }
}
