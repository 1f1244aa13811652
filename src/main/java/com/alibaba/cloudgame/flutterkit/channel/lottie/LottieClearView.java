/*
 * Draws a looping Lottie animation and then clears freehand strokes out of it. Strokes are opened
 * with startStroke and extended with lineTo, both in the view's own coordinates. onDraw paints
 * every stroke after the animation, using a paint whose CLEAR transfer mode sets the covered
 * pixels to transparent.
 */
package com.alibaba.cloudgame.flutterkit.channel.lottie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LottieClearView extends LottieAnimationView {

    private static class Stroke {
        Path path;
        int strokeWidth;

        public Stroke(int strokeWidth, int x, int y) {
            this.strokeWidth = strokeWidth;
            this.path = new Path();
            this.path.moveTo(x, y);
        }
    }

    /**
     * Copy-on-write lets onDraw iterate over a snapshot while new strokes are added; the Path
     * objects inside are still shared and grow in place.
     */
    private final List<Stroke> strokes = new CopyOnWriteArrayList<>();

    private Paint paint;

    private final Matrix matrix = new Matrix();
    private final Matrix invertedMatrix = new Matrix();

    public LottieClearView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(Color.MAGENTA);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // false selects clearing; true would paint in the magenta colour instead.
        setDrawOrClip(false);
    }

    public void startStroke(int strokeWidth, int x, int y) {
        Stroke stroke = new Stroke(strokeWidth, x, y);
        strokes.add(stroke);
    }

    /**
     * Requires an earlier startStroke, because with no strokes get(-1) throws. needNotify false
     * leaves the redraw to the caller, as ClearLayout does through InvalidateTask.
     */
    public void lineTo(int x, int y, boolean needNotify) {
        strokes.get(strokes.size() - 1).path.lineTo(x, y);

        if (needNotify) {
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokes.isEmpty() || paint == null) {
            return;
        }
        int saveCount = 0;
        final Matrix currentMatrix = getMatrix();
        // When the view carries a transform, such as the rotation set by addLottieView, the canvas
        // matrix is replaced by the inverse of that transform while the strokes are drawn, then
        // restored.
        if (currentMatrix != null && !currentMatrix.isIdentity()) {
            saveCount = canvas.save();
            currentMatrix.invert(invertedMatrix);
            canvas.setMatrix(invertedMatrix);
        }

        Iterator<Stroke> it = strokes.iterator();
        while (it.hasNext()) {
            Stroke stroke = it.next();
            paint.setStrokeWidth(stroke.strokeWidth);
            canvas.drawPath(stroke.path, paint);
        }

        if (saveCount > 0) {
            canvas.restoreToCount(saveCount);
        }
    }

    public void setDrawOrClip(boolean drawOrClip) {
        paint.setXfermode(drawOrClip ? null : new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        invalidate();
    }

    private static final Matrix tempMatrix = new Matrix();
}
