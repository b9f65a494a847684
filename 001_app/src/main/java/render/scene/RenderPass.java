/*
 * Draws one widget either with a MaskRect and optional Metrics, or plainly. SceneRenderer defines
 * one pass for text and one for colored widgets.
 */
package render.scene;

import JAVARuntime.OGLES;

import ui.widgets.Metrics;
import ui.widgets.WidgetBase;

public interface RenderPass {
    public void renderMasked(WidgetBase node, OGLES gl, float[] view, float[] projection, MaskRect mask, Metrics metrics);
    public void renderPlain(WidgetBase node, OGLES gl, float[] view, float[] projection);
}
