/*
 * Keeps a shared list of text labels and draws those a camera may render and can see. drawLabels
 * copies the list under its lock and then handles each label in turn. It checks camera ownership,
 * swaps in the default font when the label's font is missing or unloaded, culls with isInView, and
 * draws non-empty text through drawText, counting each drawn label. drawLabel runs the same steps
 * for one label without touching the list. The culling test writes into static matrix and vector
 * fields that are shared by every call.
 */
package app.font;

import core.RenderStats;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;

import app.mesh.FontAtlas;
import app.mesh.Label;
import app.geometry.Matrix4;
import app.mesh2.PerspectiveHelper;

import java.util.ArrayList;
import java.util.List;

public class LabelRenderer {

    /**
     * Locked on its own monitor by addLabel, removeLabel and drawLabels; drawLabel never reads it.
     */
    public static final List<Label> labels = new ArrayList<>();
    /**
     * Static scratch objects reused by every isInView call, so calls must not overlap.
     */
    public static final Matrix4 matrix = new Matrix4();
    public static final Vector3 cameraPos = new Vector3();
    public static final Vector3 cameraDir = new Vector3();
    public static final Vector3 labelPos = new Vector3();
    public static final Vector3 offset = new Vector3();

    public static void addLabel(Label label) {
        synchronized (labels) {
            labels.add(label);
        }
    }

    public static void removeLabel(Label label) {
        synchronized (labels) {
            labels.remove(label);
        }
    }
    /**
     * Returns true if the direction from the camera to the label's origin, or to the offset point
     * in label space, has a dot product with the camera forward above the value
     * PerspectiveHelper.getPerspectiveFov returns. The atlas argument is not read. Example:
     * forward (0,0,-1) and a label straight ahead give a dot of 1, which passes any threshold
     * below 1.
     */
    public static boolean isInView(FontAtlas atlas, float offsetX, float offsetY, float[] transform, Camera camera) {
        Matrix4 mat = matrix;
        mat.set(transform);
        Vector3 pos = labelPos;
        mat.getTranslation(pos);

        float threshold = PerspectiveHelper.getPerspectiveFov(camera);

        Transform camTransform = camera.gameObject.transform;
        Vector3 camPos = cameraPos;
        camTransform.getPosition(camPos);
        Vector3 camDir = cameraDir;
        camTransform.getForward(camDir);

        Vector3 delta = offset;
        delta.set(pos.getX() - camPos.getX(), pos.getY() - camPos.getY(), pos.getZ() - camPos.getZ());
        // Normalising makes the test depend only on direction, not on how far the label is from
        // the camera.
        delta.normalizeLocal();

        if (camDir.dot(delta) > threshold) {
            return true;
        }

        // Second chance: the point at (offsetX, -offsetY) is moved into world space, so a label
        // whose origin is out of view but whose offset point is in view still passes.
        pos.set(offsetX, -offsetY, 0.0f);
        mat.transformPoint(pos, pos);

        delta.set(pos.getX() - camPos.getX(), pos.getY() - camPos.getY(), pos.getZ() - camPos.getZ());
        delta.normalizeLocal();

        return camDir.dot(delta) > threshold;
    }

    public static void drawLabel(Label label, float[] projection, float[] view, Camera camera) {
        // With no camera, or a label without a component, the label counts as renderable.
        boolean hasOwner = true;
        if (camera != null && label.component != null) {
            hasOwner = camera.canRender(label.component);
        }

        if (!hasOwner) {
            return;
        }
        LoadedFont font = label.font;
        if (font == null || !font.isLoaded()) {
            font = engine.RenderStats.fontManager.defaultFont;
        }
        // The default font can also be unloaded, and then the label is skipped.
        if (!font.isLoaded()) {
            return;
        }

        boolean passCamera = true;
        if (camera != null) {
            passCamera = isInView(font.getFontData(), label.offsetX, label.offsetY, label.transform, camera);
        }

        // Null or empty text never reaches the atlas and is not counted.
        if (passCamera && label.text != null && !label.text.isEmpty()) {
            drawText(font.getFontData(), label.text.toString(), label.scale, label.color, label.transform, projection, view);
            RenderStats.labelsDrawn++;
        }
    }

    public static void drawLabels(float[] projection, float[] view, Camera camera) {
        List<Label> snapshot;
        synchronized (labels) {
            // The copy lets labels be added or removed while drawing, without holding the lock
            // during rendering.
            snapshot = new ArrayList<>(labels);
        }
        for (int i = 0; i < snapshot.size(); i++) {
            Label label = snapshot.get(i);

            boolean hasOwner = true;
            if (camera != null && label.component != null) {
                hasOwner = camera.canRender(label.component);
            }

            if (!hasOwner) {
                continue;
            }
            LoadedFont font = label.font;
            if (font == null || !font.isLoaded()) {
                font = engine.RenderStats.fontManager.defaultFont;
            }
            if (!font.isLoaded()) {
                continue;
            }

            boolean passCamera = true;
            if (camera != null) {
                passCamera = isInView(font.getFontData(), label.offsetX, label.offsetY, label.transform, camera);
            }

            if (passCamera && label.text != null && !label.text.isEmpty()) {
                drawText(font.getFontData(), label.text.toString(), label.scale, label.color, label.transform, projection, view);
                RenderStats.labelsDrawn++;
            }
        }
    }

    /**
     * Each draw is wrapped in its own begin/end pair on the atlas; setScale gets the label scale
     * times 0.18, so a scale of 1 passes 0.18.
     */
    public static void drawText(FontAtlas atlas, String text, float scale, ColorINT color, float[] model, float[] projection, float[] view) {
        atlas.begin(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha(), projection, view);
        atlas.setScale(scale * 0.18f);
        atlas.drawText(text, model);
        atlas.end();
    }
}
