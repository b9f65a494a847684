/*
 * Holds the per-object settings the outline renderer reads on each pass: mesh, color, model
 * matrix, scale, enabled flag and an optional camera restriction. Constructing one registers it
 * with OutlineRenderer, which keeps only a weak reference, so it leaves the list after unregister
 * or once it is collected.
 */
package app.outline;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.Objects;

import app.geometry.Matrix4;
import mathutil.MatrixUtil;

public class OutlineTarget {
    public Vertex vertex;
    /**
     * Starts false, so a new target is not drawn until enable is called.
     */
    public boolean enabled;
    public ColorINT color = new ColorINT();
    /**
     * Null lets every camera draw the outline; otherwise only this exact camera instance passes
     * isVisibleTo.
     */
    public Camera camera = null;
    /**
     * Filled in by copying rather than replaced, so getMatrix always hands out the same array.
     */
    public final float[] matrix = new float[16];
    /**
     * Sent unchanged to the shader's scale uniform.
     */
    public float scale = 0.1f;
    public boolean selected = false;

    public OutlineTarget() {
        OutlineRenderer.register(this);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisibleTo(Camera camera) {
        return this.camera == null || this.camera == camera;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public ColorINT getColor() {
        return this.color;
    }

    public float[] getMatrix() {
        return this.matrix;
    }

    public float getScale() {
        return this.scale;
    }

    public Vertex getVertex() {
        return this.vertex;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void unregister() {
        OutlineRenderer.unregister(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setColor(ColorINT color) {
        // drawOutline reads alpha from this color on every pass, so null is rejected here.
        Objects.requireNonNull(color, "color can't be null");
        this.color = color;
    }

    public void applyMatrix(Matrix4 matrix) {
        matrix.copyTo(this.matrix, true);
    }

    public void setMatrix(float[] mMatrix) {
        MatrixUtil.copy(mMatrix, this.matrix);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void disable() {
        this.enabled = false;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public void enable() {
        this.enabled = true;
    }
}
