/*
 * Queues GUIText objects and draws them as screen-space text in each render pass. updateViewport
 * derives pixel viewport and scissor sizes from the display's normalized rect, records the height
 * used to flip Y, and rebuilds the shared matrices when those sizes change. renderTexts then draws
 * each queued text through drawText and empties the queue. The queue is guarded by synchronizing
 * on the list itself.
 */
package app.font;

import android.opengl.GLES20;
import JAVARuntime.Color;
import JAVARuntime.GUIText;
import JAVARuntime.Quaternion;

import app.gl30.GlFacade;
import app.mesh.FontAtlas;
import app.ref.DefaultTextures;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.geometry2.NormalizedRect;

import display.Display;
import display.DisplayManager;
import engine.RenderStats;
import engine.ScreenInfo;

import texture.Texture2;

import render.scene.MaskRect;

import ui.ShadowMatrices;

import java.util.ArrayList;
import java.util.List;

public class TextRenderer {
    /**
     * Filled by addText and emptied at the end of every renderTexts, so a text must be added again
     * for each frame in which it should appear.
     */
    public static final List<GUIText> pendingTexts = new ArrayList<GUIText>();
    /**
     * Set to the viewport height; renderTexts maps y to flipHeight - 1 - y, so with height 1080 a
     * text at y 0 lands on row 1079.
     */
    public static int flipHeight;  // Высота окна, необходимая для инверсии
    public static int scissorWidth, scissorHeight, viewportWidth, viewportHeight, screenWidth, screenHeight;
    public static int cachedScissorWidth, cachedScissorHeight, cachedViewportWidth, cachedViewportHeight;

    public static void addText(GUIText text) {
        synchronized (pendingTexts) {
            pendingTexts.add(text);
        }
    }

    /**
     * Default matrices filled by updateViewport and used by drawText whenever a caller does not
     * pass both of its own.
     */
    public static final float[] viewMatrix = new float[16];
    public static final float[] projectionMatrix = new float[16];


    /**
     * Scales the normalized rect by screen size: on 1920x1080, a rect with left 0.25, top 0, right
     * 1 and bottom 1 gives viewport 1920x1080 and scissor 480x0.
     */
    public static void updateViewport(NormalizedRect worldRect) {
        screenWidth = ScreenInfo.getWidth();
        screenHeight = ScreenInfo.getHeight();

        viewportWidth = (int) (ScreenInfo.getWidth() * worldRect.getRight());
        viewportHeight = (int) (ScreenInfo.getHeight() * worldRect.getBottom());

        scissorWidth = (int) (ScreenInfo.getWidth() * worldRect.getLeft());
        scissorHeight = (int) (ScreenInfo.getHeight() * worldRect.getTop());

        flipHeight = viewportHeight;
        // Fix layer to ZFAR on projection
        float ZFAR = 0;
        synchronized (pendingTexts) {
        for (int i = 0; i < pendingTexts.size(); i++) {
            GUIText text = pendingTexts.get(i);
            if (text == null) continue;
            if (text.getText() == null) continue;
            if (text.getLayer() >= ZFAR) {
                ZFAR = text.getLayer();
            }
        }
        }

        ZFAR += 10.0f;

        // Matrices are rebuilt only when one of the four pixel sizes differs from the values
        // cached at the last rebuild.
        if (cachedScissorWidth != scissorWidth || cachedScissorHeight != scissorHeight || cachedViewportWidth != viewportWidth || cachedViewportHeight != viewportHeight) {
            ShadowMatrices.lookAtFlipped(projectionMatrix, scissorWidth, scissorHeight, viewportWidth, viewportHeight, ZFAR);
            ShadowMatrices.orthoProjection(viewMatrix, screenWidth, screenHeight, ZFAR);
            cachedScissorWidth = scissorWidth;
            cachedScissorHeight = scissorHeight;
            cachedViewportWidth = viewportWidth;
            cachedViewportHeight = viewportHeight;
        }

    }

    public static void refreshViewport() {
        Display manager = DisplayManager.current;
        // Without a current display, the viewport and matrices keep their previous values.
        if (manager == null) {
            return;
        }
        NormalizedRect rect = manager.getRect();

        updateViewport(rect);

    }

    public static void removeText(GUIText guiText) {
        synchronized (pendingTexts) {
            pendingTexts.remove(guiText);
        }
    }

    public static void renderTexts() {
        // A profiler sample is looked up only while ScriptBridge is enabled; otherwise null is
        // passed to apply.
        ProfilerSample sample = ScriptBridge.isEnabled()?ScriptBridge.find("Render 2d texts"):null;
        synchronized (pendingTexts) {
        for (int i = 0; i < pendingTexts.size(); i++) {
            GUIText text = pendingTexts.get(i);
            if (text == null) continue;
            LoadedFont loadedFont = text.getFont();
            // A text whose font is absent or not yet loaded borrows the manager's default font; if
            // that one is not loaded either, the text is skipped and, because the queue is
            // cleared, dropped for this frame.
            if(loadedFont == null || loadedFont.isLoaded() == false) {
                // Use default renderer font
                loadedFont = RenderStats.fontManager.defaultFont;
            }
            if (loadedFont.isLoaded() == true) {
                String content = text.getText();
                if (content != null) {
                    int correctedY = flipHeight - 1 - text.getY();
                    TextRenderer.drawTextNoMask(loadedFont, content, text.getAlignment(), text.getScale(), text.getColor(), text.getX(), correctedY, text.getLayer(), text.getWidth(), text.getHeight(), text.getRotation(), false, 0, 0);
                }
            }
        }
        // Cleanup
        pendingTexts.clear();
        }
        ScriptBridge.apply(sample);
    }

    /**
     * Binds colour and matrices on the atlas, sets the scale, draws by alignment, writes the mask
     * uniforms on the atlas shader and flushes; it needs a non-null atlas and alignment, since
     * switching on a null enum throws NullPointerException.
     */
    public static void drawText(
            LoadedFont loadedFont, String text, GUIText.Alignment alignment, float scale, Color color, int screenX, int screenY, int layer, int width, int height, Quaternion rotation, MaskRect mask, float[] projectionMatrix, float[] viewMatrix, boolean enableScreenCPUMask, int screenCPUMaskW, int screenCPUMaskH
    ) {
        FontAtlas font = loadedFont.getFontData();
        // Apply new projection matrices
        if (projectionMatrix != null && viewMatrix != null) {
            font.begin(color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha(), viewMatrix, projectionMatrix);
        } else {
            font.begin(color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha(), TextRenderer.viewMatrix, TextRenderer.projectionMatrix);
        }
        // The 0.18 base factor matches LoadedFont's measurements, so scale 2 draws at 0.36.
        font.setScale(0.18f * scale);
        // Draw here
        float rx = 0.0f;
        float ry = 0.0f;
        float rz = 0.0f;
        // Only the x, y and z components of the quaternion are passed on; a null rotation means
        // all zero.
        if (rotation != null) {
            rx = rotation.getX();
            ry = rotation.getY();
            rz = rotation.getZ();
        }
        switch (alignment) {
            case TopLeft:
                font.drawTopLeft(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case TopCenter:
                font.drawTopCenter(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case TopRight:
                font.drawTopRight(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case MiddleLeft:
                font.drawMiddleLeft(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case MiddleCenter:
                font.drawMiddleCenter(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case MiddleRight:
                font.drawMiddleRight(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case BottomLeft:
                font.drawBottomLeft(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case BottomCenter:
                font.drawBottomCenter(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
            case BottomRight:
                font.drawBottomRight(text, screenX, screenY, layer, rx, ry, rz, width, height);
                break;
        }
        // Apply custom masking if required
        int program = font.shader.program;
        if (mask != null) {
            GlFacade.uniform1f(GlFacade.getUniformLocation(program, "u_enableMask"), 1.0f); // Enable CPU masking
            GlFacade.uniform4f(GlFacade.getUniformLocation(program, "u_maskRect"), mask.left, mask.top, mask.width, mask.height);
            // The mask texture is sampled from unit 1; that unit is made active and stays active
            // after this call.
            GlFacade.uniform1i(GlFacade.getUniformLocation(program, "u_maskTexture"), 1);
            GlFacade.activeTexture(GLES20.GL_TEXTURE1);
            Texture2 texture = mask.texture;
            // A missing or unloaded mask texture is replaced by the default fallback texture
            // before binding.
            if (texture == null || texture.isLoaded() == false) {
                // Use default texture
                texture = DefaultTextures.fallback;
            }
            texture.bind();

        } else {
            GlFacade.uniform1f(GlFacade.getUniformLocation(program, "u_enableMask"), 0.0f); // Disable CPU masking
        }

        // Apply screen rect mask
        if (enableScreenCPUMask) {
            // The screen mask rectangle always starts at the origin and spans the given width and
            // height.
            GlFacade.uniform4f(GlFacade.getUniformLocation(program, "u_screenRect"), 0, 0, screenCPUMaskW, screenCPUMaskH);
            GlFacade.uniform1f(GlFacade.getUniformLocation(program, "u_enableScreenMask"), 1.0f); // Enable CPU masking
        } else {
            // Disable mask
            GlFacade.uniform1f(GlFacade.getUniformLocation(program, "u_enableScreenMask"), 0.0f);
        }

        // Finalize
        font.flush();
    }

    public static void  drawTextNoMask(LoadedFont loadedFont, String text, GUIText.Alignment alignment, float scale, Color color, int screenX, int screenY, int layer, int width, int height, Quaternion rotation, boolean enableScreenCPUMask, int screenCPUMaskW, int screenCPUMaskH) {
        // Passes null for the mask and both matrices, so the shared matrices are used.
        drawText(loadedFont, text, alignment, scale, color, screenX, screenY, layer, width, height, rotation, null, null, null, enableScreenCPUMask, screenCPUMaskW, screenCPUMaskH);
    }
}
