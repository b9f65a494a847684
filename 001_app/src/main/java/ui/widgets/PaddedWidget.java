/*
 * updateLayout and copyFrom both end by pushing offset X and gain to the mesh as its pixel size,
 * so the mesh follows every layout pass or copy. drawSquare and drawRect also set the cell grid.
 */
package ui.widgets;

import app.mesh3.NineSliceMesh;
import texture.Texture2;

/**
 * Widget that renders through a {@link NineSliceMesh} and can carry optional padding metrics.
 */
public class PaddedWidget extends WidgetBase {

    public final NineSliceMesh painter = new NineSliceMesh();
    public Texture2 skin;
    /**
     * Stays null until enablePadding, which replaces it with a fresh Metrics and returns this for
     * chaining.
     */
    public Metrics padding = null;

    public PaddedWidget enablePadding() {
        padding = new Metrics();
        return this;
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        finishDrawing();
    }

    @Override
    public NineSliceMesh getPainter() {
        return painter;
    }

    public final void drawSquare(int gridSize) {
        painter.setSizeAndCells(getOffsetX(), getGain(), gridSize, gridSize);
    }

    public final void drawRect(int width, int height) {
        painter.setSizeAndCells(getOffsetX(), getGain(), width, height);
    }

    public final void finishDrawing() {
        painter.setPixelSize(getOffsetX(), getGain());
    }

    @Override
    public void copyFrom(WidgetBase other) {
        super.copyFrom(other);
        finishDrawing();
    }
}
