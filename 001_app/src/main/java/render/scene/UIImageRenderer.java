/*
 * Draws textured widget meshes through an OGLES wrapper, one indexed triangle draw per call.
 * drawImage is the single drawing path: it builds a model matrix, binds view and projection,
 * selects the mask mode and uploads the mesh attributes. The draw* wrappers differ only in which
 * widget fields they pass, and whether they use the caller's matrices or the ones cached by
 * updateLayout. updateLayout must run each frame before the cached variants so their matrices
 * match the current display rect and depth range.
 */
package render.scene;

import JAVARuntime.OGLES;
import JAVARuntime.Texture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import core.RenderStats;
import engine.ScreenInfo;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector2;

import app.mesh3.NineSliceMesh;
import app.geometry2.NormalizedRect;

import texture.Texture2;

import mathutil.MatrixUtil;

import ui.ShadowMatrices;
import ui.widgets.ColoredWidget;
import ui.widgets.Metrics;
import ui.widgets.PaddedWidget;

public class UIImageRenderer {

    /**
     * scaledX and scaledY come from the rect's right and bottom edges, and scaledWidth and
     * scaledHeight from its left and top. All four are multiplied by the screen size.
     */
    public int screenWidth, screenHeight, scaledX, scaledY, scaledWidth, scaledHeight;
    public final float[] modelMatrix = new float[16];
    public final float[] tempMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public int cachedWidth, cachedHeight, cachedX, cachedY;
    /**
     * cachedExtent starts at -1, so the first updateLayout rebuilds the matrices unless the depth
     * maximum is exactly -1.
     */
    public float cachedOrigin = 0f, cachedExtent = -1f;

    /**
     * The model matrix is a translation by (x, y, 0), then a rotation (identity when rot is null),
     * then unit scale. Depth reaches the shader separately as u_layer.
     */
    public final void applyTransform(int x, int y, int layer, Quaternion rot) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, 0);

        if (rot != null) {
            MatrixUtil.rotate(modelMatrix, tempMatrix, rot);
        } else {
            MatrixUtil.rotate(modelMatrix, tempMatrix, Quaternion.identity());
        }

        MatrixUtil.scale(modelMatrix, 1f, 1f, 1f);
    }

    public void updateLayout(NormalizedRect rect, Vector2 viewExtent) {
        screenWidth = ScreenInfo.getWidth();
        screenHeight = ScreenInfo.getHeight();
        scaledX = (int) (ScreenInfo.getWidth() * rect.getRight());
        scaledY = (int) (ScreenInfo.getHeight() * rect.getBottom());
        scaledWidth = (int) (ScreenInfo.getWidth() * rect.getLeft());
        scaledHeight = (int) (ScreenInfo.getHeight() * rect.getTop());

        // The matrices are rebuilt only when a rect-derived number or the depth range changes;
        // otherwise the previous frame's values are kept.
        if (cachedWidth != scaledWidth || cachedHeight != scaledHeight || cachedX != scaledX || cachedY != scaledY
                || cachedExtent != viewExtent.y || cachedOrigin != viewExtent.x) {

            ShadowMatrices.lookAtFlipped(viewMatrix, scaledWidth, scaledHeight, scaledX, scaledY, viewExtent.y);
            // The projection depth is the scene's span; a minimum of -2 and a maximum of 5 give 7.
            ShadowMatrices.orthoProjection(projectionMatrix, screenWidth, screenHeight, viewExtent.y - viewExtent.x);

            cachedWidth = scaledWidth;
            cachedHeight = scaledHeight;
            cachedX = scaledX;
            cachedY = scaledY;
            cachedExtent = viewExtent.y;
            cachedOrigin = viewExtent.x;
        }
    }

    public final void log(String msg) {
        System.out.println("SUIImageRenderer: " + msg);
    }

    public void drawImage(Texture2 texture, ColorINT color, NineSliceMesh mesh, int x, int y, int depth, Quaternion rotation, OGLES gl, float[] view, float[] projection, MaskRect mask, boolean applyPadding, Metrics circularMask) {
        applyTransform(x, y, depth, rotation);
        gl.uniformMatrix4("u_MMatrix", modelMatrix);
        gl.uniformMatrix4("u_VMatrix", view);
        gl.uniformMatrix4("u_PMatrix", projection);
        gl.uniformFloat("u_layer", (float) depth);
        // A white texture is used when the texture is null or not loaded, so the diffuse colour
        // alone shows.
        gl.uniformTexture("a_albedoTexture", texture != null && texture.isLoaded() ? texture.getRuntimeTexture() : Texture.white());
        if (color != null) {
            gl.uniformColor("u_diffuseColor", color.getRuntimeColor());
        } else {
            gl.uniformColor("u_diffuseColor", 1f, 1f, 1f, 1f);
        }
        // u_enableMask selects the mode: 0 means no mask, 1 a rectangular mask texture, and 2 a
        // circular mask driven by the Metrics.
        if (mask != null) {
            gl.uniformVector("u_maskRect", mask.left, mask.top, mask.width, mask.height);
            gl.uniformTexture("u_maskTexture", Texture2.isLoaded(mask.texture) ? mask.texture.getRuntimeTexture() : Texture.white());
            if (circularMask != null) {
                gl.uniformFloat("u_enableMask", 2f);
                // The three values are gain, gain plus offsetX, and offsetY; gain 0.5 with offsetX
                // 1 sends 0.5, 1.5.
                gl.uniformVector("u_circularMaskAngles", circularMask.gain, circularMask.gain + circularMask.offsetX, circularMask.offsetY);
                gl.uniformVector("u_circularCenter", circularMask.stepCount, circularMask.levelIndex);
            } else {
                gl.uniformFloat("u_enableMask", 1f);
            }
        } else {
            gl.uniformFloat("u_enableMask", 0f);
        }
        if (applyPadding) {
            // The screen rect uses SceneRenderer's static rectWidth and rectHeight, which hold
            // whatever the latest renderFrame computed.
            gl.uniformVector("u_screenRect", 0f, 0f, SceneRenderer.rectWidth, SceneRenderer.rectHeight);
            gl.uniformFloat("u_enableScreenMask", 1f);
        } else {
            gl.uniformFloat("u_enableScreenMask", 0f);
        }

        gl.attributeVector3("a_position", mesh.getPositionBuffer());
        gl.attributeVector2("a_texCoord", mesh.getVertex().getUVs());
        mesh.getIndexBuffer().drawElements(GLES20.GL_TRIANGLES);
        // Each call adds one to RenderStats.drawCount, and the attributes are released after the
        // draw.
        RenderStats.drawCount++;
        gl.releaseAttributes();
    }

    public void drawMaskedElement(ColoredWidget element, OGLES gl, float[] view, float[] projection, MaskRect mask, boolean applyPadding, Metrics circularMask) {
        // The position is passed as getOffsetY() for x and getStepCount() for y, the same in every
        // wrapper here.
        drawImage(element.skin, element.color, element.getPainter(), element.getOffsetY(), element.getStepCount(), element.getLayer(), element.getRotation(), gl, view, projection, mask, applyPadding, circularMask);
    }

    public void drawElement(ColoredWidget element, OGLES gl, float[] view, float[] projection, boolean applyPadding) {
        drawImage(element.skin, element.color, element.getPainter(), element.getOffsetY(), element.getStepCount(), element.getLayer(), element.getRotation(), gl, view, projection, null, applyPadding, null);
    }

    public void drawMaskedText(PaddedWidget text, OGLES gl, float[] view, float[] projection, MaskRect mask, boolean applyPadding) {
        // drawMaskedText and drawCircularText pass the text's own padding as circular metrics,
        // while drawText takes them from its caller.
        drawImage(text.skin, null, text.getPainter(), text.getOffsetY(), text.getStepCount(), text.getLayer(), text.getRotation(), gl, view, projection, mask, applyPadding, text.padding);
    }

    public void drawText(PaddedWidget text, OGLES gl, float[] view, float[] projection, MaskRect mask, boolean applyPadding, Metrics circularMask) {
        drawImage(text.skin, null, text.getPainter(), text.getOffsetY(), text.getStepCount(), text.getLayer(), text.getRotation(), gl, view, projection, mask, applyPadding, circularMask);
    }

    public void drawCircularText(PaddedWidget text, OGLES gl, float[] view, float[] projection, boolean applyPadding) {
        drawImage(text.skin, null, text.getPainter(), text.getOffsetY(), text.getStepCount(), text.getLayer(), text.getRotation(), gl, view, projection, null, applyPadding, text.padding);
    }

    public void drawCachedMaskedElement(ColoredWidget element, OGLES gl, MaskRect mask, boolean applyPadding, Metrics circularMask) {
        // The cached variants ignore any caller matrices and use those built in updateLayout.
        drawImage(element.skin, element.color, element.getPainter(), element.getOffsetY(), element.getStepCount(), element.getLayer(), element.getRotation(), gl, viewMatrix, projectionMatrix, mask, applyPadding, circularMask);
    }

    public void drawCachedElement(ColoredWidget element, OGLES gl, boolean applyPadding) {
        drawImage(element.skin, element.color, element.getPainter(), element.getOffsetY(), element.getStepCount(), element.getLayer(), element.getRotation(), gl, viewMatrix, projectionMatrix, null, applyPadding, null);
    }

}
