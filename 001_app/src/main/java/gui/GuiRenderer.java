package gui;

import app.font.TextRenderer;

import engine.RenderStats;

/**
 * Draws the 2D texts queued for this frame, after the GUI images.
 */
public class GuiRenderer {
    /**
     * Loads fonts that were requested since the last frame, fits the text matrices to the active
     * display and draws the queued texts, which are then cleared.
     */
    public static void render() {
        RenderStats.fontManager.updateFontCache();
        TextRenderer.refreshViewport();
        TextRenderer.renderTexts();
    }

    /**
     * Forgets the viewport and scissor sizes the text matrices were built for, so the next
     * render builds them again for whatever the passes in between left bound.
     */
    public static void reset() {
        TextRenderer.cachedScissorWidth = 0;
        TextRenderer.cachedScissorHeight = 0;
        TextRenderer.cachedViewportWidth = 0;
        TextRenderer.cachedViewportHeight = 0;
    }
}
