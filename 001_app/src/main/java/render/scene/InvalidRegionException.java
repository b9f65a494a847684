package render.scene;

import JAVARuntime.FrameBuffer;
import JAVARuntime.Quaternion;

import app.font.LoadedFont;
import app.font.TextRenderer;
import app.geometry2.NormalizedRect;

import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import engine.RenderStats;
import engine.ScreenInfo;

import ui.ShadowMatrices;
import ui.widgets.TextWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the UI text widgets queued during a frame, after every image widget. Widgets queued
 * without their own matrices use the ones built by updateLayout.
 */
public class InvalidRegionException {
    public final List<TextWidget> queue = new ArrayList<>();
    public final float[] viewMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public int cachedWidth, cachedHeight, cachedX, cachedY;
    public float cachedOrigin = 0f, cachedExtent = -1f;

    /**
     * Same framing as UIImageRenderer.updateLayout: rebuilt only when the scaled rect or the
     * depth range changed.
     */
    public void updateLayout(NormalizedRect rect, Vector2 viewExtent) {
        int screenWidth = ScreenInfo.getWidth();
        int screenHeight = ScreenInfo.getHeight();
        int scaledX = (int) (screenWidth * rect.getRight());
        int scaledY = (int) (screenHeight * rect.getBottom());
        int scaledWidth = (int) (screenWidth * rect.getLeft());
        int scaledHeight = (int) (screenHeight * rect.getTop());
        if (cachedWidth != scaledWidth || cachedHeight != scaledHeight || cachedX != scaledX || cachedY != scaledY
                || cachedExtent != viewExtent.y || cachedOrigin != viewExtent.x) {
            ShadowMatrices.lookAtFlipped(viewMatrix, scaledWidth, scaledHeight, scaledX, scaledY, viewExtent.y);
            ShadowMatrices.orthoProjection(projectionMatrix, screenWidth, screenHeight, viewExtent.y - viewExtent.x);
            cachedWidth = scaledWidth;
            cachedHeight = scaledHeight;
            cachedX = scaledX;
            cachedY = scaledY;
            cachedExtent = viewExtent.y;
            cachedOrigin = viewExtent.x;
        }
    }

    /**
     * Draws and clears the queue, into target when given. A widget whose font is not loaded uses
     * the default font; texts that are null are skipped.
     */
    public void flush(FrameBuffer target) {
        if (target != null) {
            target.bind();
        }
        for (int i = 0; i < queue.size(); i++) {
            TextWidget text = queue.get(i);
            if (text == null || text.getText() == null) continue;
            LoadedFont font = text.getFont();
            if (font == null || !font.isLoaded()) {
                font = RenderStats.fontManager.defaultFont;
            }
            if (font == null || !font.isLoaded()) continue;
            float[] view = text.vertices != null ? text.vertices : viewMatrix;
            float[] projection = text.uvs != null ? text.uvs : projectionMatrix;
            Quaternion rotation = text.getRotation() != null ? new Quaternion(text.getRotation()) : null;
            // TextRenderer.drawText takes the frame matrix before the ortho one.
            TextRenderer.drawText(font, text.getText(), text.getAlignment(), text.getTextScale(),
                    text.getTextColor().getRuntimeColor(), text.getX(), text.getY(), text.getLayer(),
                    text.getWidth(), text.getHeight(), rotation, text.dirty ? text.layoutBuffer : null,
                    view, projection, false, 0, 0);
        }
        queue.clear();
    }
}
