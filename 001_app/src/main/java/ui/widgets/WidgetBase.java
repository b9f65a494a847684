/*
 * Base widget state: layout margins, a source SUIRect, screen-space corners, rotation, layer,
 * visibility and two lazily created frame buffers. updateLayout derives the corners and rotation
 * from bounds. The width, height, X and Y getters all read those corners, so they reflect whatever
 * updateLayout, copyFrom or the corner setters last stored. The offset, gain and step accessors
 * are views onto margin sides, not separate fields.
 */
package ui.widgets;

import JAVARuntime.FrameBuffer;

import app.error2.ShaderException;
import app.layout2.RectMargins;
import math.MathUtil;
import app.mesh3.NineSliceMesh;
import engine.ScreenInfo;
import ui.SizeSpec;

import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evnerio.granny7.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

public class WidgetBase {
    public final RectMargins metrics = new RectMargins();
    public int layer = 0;
    public SUIRect bounds;
    public final Vector2 minCorner = new Vector2();
    public final Vector2 maxCorner = new Vector2();
    public Quaternion rotation;
    public boolean visible = true;
    public final SizeSpec layoutContext = new SizeSpec();
    public FrameBuffer frontBuffer;
    public FrameBuffer backBuffer;

    /**
     * The first metric is the left margin, the same value getOffsetY returns. setSecondMetric
     * writes the top margin that getStepCount reads.
     */
    public void setFirstMetric(int metric) {
        metrics.setLeft(metric);
    }

    public void setSecondMetric(int metric) {
        metrics.setTop(metric);
    }

    /**
     * bounds must be set first, since it is dereferenced directly. Margins are updated from the
     * layout injection before the corners are read.
     */
    public void updateLayout() {
        SUIRect dimensions = bounds;
        SUILayoutInjection injection = dimensions.getLayoutInjection();
        metrics.applyLayoutInjection(dimensions, layoutContext);
        minCorner.set(dimensions.getMinBounds());
        // With a valid injection, minimum x 100 and injected coordinates 10 give minCorner.x 110.
        // Maximum x 300 with injected size 20 gives 300 − (20 + 10) = 270, so getWidth returns
        // 160.
        if (injection.isValid()) {
            minCorner.x += injection.injectCoordinates(layoutContext).getPixels();
            minCorner.y += injection.inject(layoutContext).getPixels();
        }
        maxCorner.set(dimensions.getMaxBounds());
        if (injection.isValid()) {
            maxCorner.x -= injection.injectSize(layoutContext).getPixels() + injection.injectCoordinates(layoutContext).getPixels();
            maxCorner.y -= injection.injectPosition(layoutContext).getPixels() + injection.inject(layoutContext).getPixels();
        }
        rotation = dimensions.getScreenRotation();
    }

    /**
     * Corners are copied into this widget's own vectors, while rotation and bounds are shared by
     * reference. Layer, visibility, layout context and buffers are not copied.
     */
    public void copyFrom(WidgetBase base) {
        metrics.copyFrom(base.metrics);
        minCorner.set(base.minCorner);
        maxCorner.set(base.maxCorner);
        rotation = base.rotation;
        bounds = base.bounds;
    }


    /**
     * Returns null here; widgets that own a nine-slice mesh override it.
     */
    public NineSliceMesh getPainter() {
        return null;
    }

    /**
     * Offset X is stored as the right margin and gain as the bottom margin.
     */
    public int getOffsetX() {
        return metrics.getRight();
    }

    public int getOffsetY() {
        return metrics.getLeft();
    }

    public int getGain() {
        return metrics.getBottom();
    }

    public int getStepCount() {
        return metrics.getTop();
    }

    /**
     * Truncates the float corner difference toward zero.
     */
    public int getHeight() {
        return (int) (this.getMaxCorner().y - this.getMinCorner().y);
    }

    /**
     * The corner fields are final, so the same Vector2 instances are kept and updated through set.
     */
    public void setMaxCorner(Vector2 vector2) {
        this.maxCorner.set(vector2);
    }

    public void setMinCorner(Vector2 vector2) {
        this.minCorner.set(vector2);
    }

    public void setOffsetX(int offsetX) {
        this.metrics.setRight(offsetX);
    }

    public void setGain(int gain) {
        this.metrics.setBottom(gain);
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * assignBounds and setBounds do the same thing; neither recomputes the corners.
     */
    public void assignBounds(SUIRect rect) {
        bounds = rect;
    }

    public SUIRect getBounds() {
        return bounds;
    }

    public RectMargins getMetrics() {
        return metrics;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public int getWidth() {
        return (int) (this.getMaxCorner().x - this.getMinCorner().x);
    }

    public Vector2 getMaxCorner() {
        return maxCorner;
    }

    public Vector2 getMinCorner() {
        return minCorner;
    }

    public int getX() {
        return (int) this.getMinCorner().x;
    }

    public int getY() {
        return (int) this.getMinCorner().y;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public void setBounds(SUIRect renderBounds) {
        bounds = renderBounds;
    }

    // Buffer size is clamped to the part of the widget that fits on screen, at least 1x1.
    public FrameBuffer obtainFrontBuffer() {
        int X = this.getX();
        int Y = this.getY();
        int W = this.getWidth();
        int H = this.getHeight();
        // Space left on screen from the widget's origin: with screen width 1080 and X 1000,
        // maxWidth is 80.
        int maxWidth = ScreenInfo.getWidth() - X;
        int maxHeight = ScreenInfo.getHeight() - Y;
        int bufferWidth = MathUtil.clamp(1, W, maxWidth);
        int bufferHeight = MathUtil.clamp(1, H, maxHeight);
        // Created on the first call. Later calls resize only when the computed size differs from
        // the buffer's maximum size; otherwise the same buffer is returned.
        if (frontBuffer == null) {
            frontBuffer = new FrameBuffer(bufferWidth, bufferHeight);
        } else {
            if (frontBuffer.getMaxWidth() != bufferWidth || frontBuffer.getMaxHeight() != bufferHeight) {
                frontBuffer.resize(bufferWidth, bufferHeight);
            }
        }
        return frontBuffer;
    }

    // Buffer size is clamped to the on-screen part of the widget; an empty area is an error.
    public FrameBuffer obtainBackBuffer() {
        int X = this.getX();
        int Y = this.getY();
        int W = this.getWidth();
        int H = this.getHeight();
        int maxWidth = ScreenInfo.getWidth() - X;
        int maxHeight = ScreenInfo.getHeight() - Y;
        int bufferWidth = MathUtil.clamp(0, W, maxWidth);
        int bufferHeight = MathUtil.clamp(0, H, maxHeight);
        // The check runs before any allocation, so a failing call leaves an existing back buffer
        // untouched.
        if (bufferWidth <= 0 || bufferHeight <= 0)
            throw new ShaderException();
        if (backBuffer == null) {
            backBuffer = new FrameBuffer(bufferWidth, bufferHeight);
        } else {
            if (backBuffer.getMaxWidth() != bufferWidth || backBuffer.getMaxHeight() != bufferHeight) {
                backBuffer.resize(bufferWidth, bufferHeight);
            }
        }
        return backBuffer;
    }
}
