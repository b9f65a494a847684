package app.curveeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws a curve as a line through its points over a grid, inside a border, and lets the user drag
 * the points. Points are in graph pixels: x from the graph's left edge, y up from its bottom edge;
 * the graph is the view less the internal padding on every side.
 */
public class CurveEditorView extends View {
    public final List<PointF> points = new ArrayList<>();
    public final Path path = new Path();
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public int backColor;
    public int internalPadding;
    public int gridSpacing = 100;
    public int touchTolerance;
    public float dotThickness;
    public boolean editable = true;
    public float graphWidth, graphHeight;
    public CurveEditorListener listener;
    /**
     * The point being dragged, or null; moved tells a drag from a tap.
     */
    public PointF dragged;
    public boolean moved;

    public CurveEditorView(Context context) {
        super(context);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setLineThickness(int thickness) {
        linePaint.setStrokeWidth(thickness);
    }

    public void setTouchTolerance(int tolerance) {
        touchTolerance = tolerance;
    }

    public void setDotThickness(int thickness) {
        dotThickness = thickness;
    }

    public void setInternalPadding(int padding) {
        internalPadding = padding;
        updateBounds();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setGridSpacing(int spacing) {
        gridSpacing = spacing;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
    }

    public void setGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setBackColor(int color) {
        backColor = color;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setListener(CurveEditorListener listener) {
        this.listener = listener;
    }

    public float getGraphWidth() {
        return graphWidth;
    }

    public float getGraphHeight() {
        return graphHeight;
    }

    public int getPointCount() {
        return points.size();
    }

    public PointF getPoint(int index) {
        return points.get(index);
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public void clearPoints() {
        points.clear();
    }

    /**
     * Drops every point and the line through them.
     */
    public void reset() {
        points.clear();
        dragged = null;
        rebuildPath();
        invalidate();
    }

    /**
     * The graph's size from the view's size less the padding on both sides.
     */
    public void updateBounds() {
        graphWidth = Math.max(0, getWidth() - 2 * internalPadding);
        graphHeight = Math.max(0, getHeight() - 2 * internalPadding);
    }

    /**
     * Orders the points by x and rebuilds the line through them, in view pixels.
     */
    public void rebuildPath() {
        Collections.sort(points, (a, b) -> Float.compare(a.x, b.x));
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) path.moveTo(toViewX(p.x), toViewY(p.y));
            else path.lineTo(toViewX(p.x), toViewY(p.y));
        }
    }

    public float toViewX(float x) {
        return internalPadding + x;
    }

    public float toViewY(float y) {
        return internalPadding + graphHeight - y;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
        if (listener != null) listener.onSizeChanged(graphWidth, graphHeight);
        rebuildPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backColor);
        float left = internalPadding, top = internalPadding;
        float right = left + graphWidth, bottom = top + graphHeight;
        if (gridSpacing > 0) {
            for (float x = left; x <= right; x += gridSpacing) canvas.drawLine(x, top, x, bottom, gridPaint);
            for (float y = bottom; y >= top; y -= gridSpacing) canvas.drawLine(left, y, right, y, gridPaint);
        }
        canvas.drawRect(left, top, right, bottom, borderPaint);
        canvas.drawPath(path, linePaint);
        if (dotThickness > 0) {
            for (PointF p : points) canvas.drawCircle(toViewX(p.x), toViewY(p.y), dotThickness / 2f, dotPaint);
        }
    }

    /**
     * While editable, a touch within the tolerance of a point drags it (kept inside the graph);
     * letting go after a drag tells the listener the points were edited, and a touch that moved no
     * point is a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - internalPadding;
        float y = internalPadding + graphHeight - event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = editable ? nearestPoint(x, y) : null;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.set(Math.max(0, Math.min(x, graphWidth)), Math.max(0, Math.min(y, graphHeight)));
                    moved = true;
                    rebuildPath();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    if (listener != null) listener.onPointsEdited();
                } else {
                    performClick();
                    if (listener != null) listener.onViewClicked(this);
                }
                dragged = null;
                moved = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                moved = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private PointF nearestPoint(float x, float y) {
        PointF nearest = null;
        float best = touchTolerance * (float) touchTolerance;
        for (PointF p : points) {
            float dx = p.x - x, dy = p.y - y;
            float d = dx * dx + dy * dy;
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }
}
