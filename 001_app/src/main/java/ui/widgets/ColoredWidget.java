/*
 * Widget drawn through its own nine-slice mesh, with an optional skin texture and color. Both
 * drawing methods size the mesh from the inherited offset X and gain values.
 */
package ui.widgets;

import app.mesh3.NineSliceMesh;
import texture.Texture2;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;

public class ColoredWidget extends WidgetBase {
    public final NineSliceMesh painter = new NineSliceMesh();
    public Texture2 skin;
    public ColorINT color;

    public ColoredWidget() {

    }

    public ColoredWidget(Texture2 texture) {
        skin = texture;
    }

    @Override
    public NineSliceMesh getPainter() {
        return painter;
    }

    public void drawBackground(int gridSize) {
        painter.setSize(getOffsetX(), getGain(), gridSize);
    }

    public void finishDrawing() {
        painter.setPixelSize(getOffsetX(), getGain());
    }
}
