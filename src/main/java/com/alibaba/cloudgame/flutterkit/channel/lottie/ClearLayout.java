/*
 * Hosts Lottie animation views that can be erased by touch strokes. Channel code adds views
 * through addLottieView, and each view is wrapped in an Entry. updateEntries starts a new stroke
 * in every entry and invalidateEntries extends it, converting screen coordinates into each view's
 * own by subtracting the view's summed offsets. Redraws and timed removals run as tasks on a
 * main-looper handler, and removeAllViews drops the entries and every pending task together.
 */
package com.alibaba.cloudgame.flutterkit.channel.lottie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.quatero.cloudgame.widget.DisplayUtils;

import java.util.ArrayList;

public class ClearLayout
        extends FrameLayout
        implements Handler.Callback {

    /**
     * Package-visible so RemoveViewTask can take an entry out.
     */
    final ArrayList<Entry> entries = new ArrayList<>();
    private boolean needClearPath;
    private boolean pathPending;
    /**
     * Last stroke width given to updateEntries, reused when move has to start a stroke itself.
     */
    private int width;
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    public ClearLayout(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Adds getLeft/getTop of the view and of each View ancestor until a parent is not a View;
     * scroll and transforms are ignored. Example: a view at (30, 40) whose parent View sits at (0,
     * 100), and whose grandparent is not a View, gives (30, 140).
     */
    static public void computeScreenOffset(int[] offset, View view) {
        offset[0] = 0;
        offset[1] = 0;
        offset[0] += view.getLeft();
        offset[1] += view.getTop();

        for (;;) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                offset[0] += view.getLeft();
                offset[1] += view.getTop();
            } else {
                break;
            }
        }
    }

    public void invalidateEntries(int x, int y) {
        for (Entry entry: entries) {
            entry.move(width, x, y);
            // Only the redraw is posted; the path itself grows right away on this thread.
            handler.post(new InvalidateTask(this, entry));
        }
    }

    public void updateEntries(int width, int x, int y) {
        this.width = width;
        for (Entry entry: entries) {
            // Each call opens a new stroke, so earlier strokes stay in the view and keep being
            // drawn.
            entry.place(width, x, y);
        }
    }

    void initialize(Context context) {
    }

    public void addLottieView(LottieClearView view, ViewGroup.LayoutParams lp,
                              int desiredTime, int desiredRotation,
                              Integer pivotX, Integer pivotY) {
        addView(view, lp);

        Entry entry = new Entry(view);
        entries.add(entry);

        // A non-positive duration keeps the view until removeAllViews.
        if (desiredTime > 0) {
            handler.postDelayed(new RemoveViewTask(this, entry),
                    desiredTime);
        }

        if (0 != desiredRotation) {
            if (null != pivotX) {
                view.setPivotX(pivotX);
            }
            if (null != pivotY) {
                view.setPivotY(pivotY);
            }
            view.setRotation(desiredRotation);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d("ACGLottieClearLayout", "ACGLottieClearLayout finalize");
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return true;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        entries.clear();
        // Cancels pending RemoveViewTask and InvalidateTask runs, so none fires for a view already
        // removed.
        handler.removeCallbacksAndMessages(null);
    }

    public void setNeedClearPath(boolean needClearEnable) {
        if (needClearPath == needClearEnable) {
            return;
        }

        needClearPath = needClearEnable;
        if (!needClearPath) {
            pathPending = false;
        }
    }

    static class Entry {
        LottieClearView view;
        int[] offset;

        public Entry(LottieClearView view) {
            this.view = view;
        }

        void place(int width, int x, int y) {
            // The offset is recomputed on every place but reused by move, so a view that moves
            // mid-stroke keeps its old offset until the next stroke.
            if (null == offset) {
                offset = new int[2];
            }
            computeScreenOffset(offset, view);
            view.startStroke(DisplayUtils.dip2px(width),
                    x - offset[0],
                    y - offset[1]);
        }

        void move(int width, int x, int y) {
            if (null == offset) {
                // An entry added after the last updateEntries has no stroke yet, so it starts one
                // here with the stored width.
                place(width, x, y);
            } else {
                view.lineTo(
                        x - offset[0],
                        y - offset[1],
                        false);
            }
        }
    }
}
