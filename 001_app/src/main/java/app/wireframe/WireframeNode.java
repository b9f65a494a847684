package app.wireframe;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.util.Objects;

import app.geometry.Matrix4;
import mathutil.MatrixUtil;

/**
 * Represents a wireframe object in the engine.
 *
 * A {@code WireframeNode} stores:
 * <ul>
 *     <li>visibility state</li>
 *     <li>camera reference</li>
 *     <li>wireframe color</li>
 *     <li>render order</li>
 *     <li>model transformation matrix</li>
 *     <li>vertex geometry</li>
 *     <li>wireframe flag</li>
 * </ul>
 *
 * <p>
 * Instances attach themselves to {@link WireframeRenderer} on creation.
 */
public class WireframeNode
{

    /** Whether the wireframe is visible. */
    public boolean visible;

    /** Optional camera that owns this wireframe. Null = visible for all cameras. */
    public Camera camera = null;

    /** Wireframe base color. */
    public ColorINT color = new ColorINT();

    /** Render order value. */
    public int renderOrder = 1;

    /** 4x4 transformation matrix. */
    public final float[] matrix = new float[16];

    /** Geometry for the wireframe renderer. */
    public Vertex vertex;

    /** Wireframe flag. */
    public boolean wireframe = false;

    /**
     * Constructs a new wireframe node and attaches it to the renderer.
     */
    public WireframeNode()
    {
        // Attaching happens here, before the caller sets any field, so the renderer first sees the
        // defaults: visible false, vertex null and renderOrder 1. A new node stays hidden until
        // show() is called.
        WireframeRenderer.attachNode(this);
    }

    /**
     * Returns the visibility state of this wireframe.
     *
     * @return true if visible
     */
    public boolean getVisible()
    {
        return visible;
    }

    /**
     * Returns whether this wireframe applies to the given camera.
     *
     * @param camera camera to test
     * @return true if no camera is assigned or the assigned camera is the given one
     */
    public boolean acceptsCamera(Camera camera)
    {
        Camera assigned = this.camera;
        // Compares by reference, not by equals(). An unassigned camera accepts every camera,
        // including a null argument.
        return assigned == null || assigned == camera;
    }

    /**
     * Returns the camera assigned to this wireframe.
     * Null means "visible for all cameras".
     *
     * @return assigned camera
     */
    public Camera getCamera()
    {
        return camera;
    }

    /**
     * Returns the current base color.
     *
     * @return color reference
     */
    public ColorINT getColor()
    {
        // Returns the stored object, so changes made through it change this node's color.
        return color;
    }

    /**
     * Returns the render ordering value.
     *
     * @return render order
     */
    public int getRenderOrder()
    {
        return renderOrder;
    }

    /**
     * Returns the transformation matrix of this wireframe.
     *
     * @return float[16]
     */
    public float[] getMatrix()
    {
        // Returns the live array, not a copy. Writes to it change this node's transform. The field
        // is final, so this array stays the same for the node's whole life.
        return matrix;
    }

    /**
     * Returns the vertex data used for rendering.
     *
     * @return vertex reference
     */
    public Vertex getVertex()
    {
        return vertex;
    }

    /**
     * Returns the wireframe flag.
     *
     * @return the wireframe flag
     */
    public boolean getWireframe()
    {
        return wireframe;
    }

    /**
     * Registers this wireframe node in the global renderer.
     */
    public void register()
    {
        // Separate from the attach done in the constructor. Construction alone never calls
        // addToRenderer.
        WireframeRenderer.addToRenderer(this);
    }

    /**
     * Assigns a camera to this wireframe.
     *
     * @param camera camera to bind, or null for global
     */
    public void setCamera(Camera camera)
    {
        this.camera = camera;
    }

    /**
     * Sets the wireframe base color.
     *
     * @param color non-null color
     * @throws NullPointerException if color is null
     */
    public void setColor(ColorINT color)
    {
        // Only this setter rejects null. The public field can still be assigned directly.
        Objects.requireNonNull(color, "color can't be null");
        this.color = color;
    }

    /**
     * Sets the render order value.
     *
     * @param renderOrder render order value
     */
    public void setRenderOrder(int renderOrder)
    {
        this.renderOrder = renderOrder;
    }

    /**
     * Applies a full 4x4 transformation matrix from a {@link Matrix4}.
     *
     * @param matrix4 transformation matrix to copy
     */
    public void applyMatrix(Matrix4 matrix4)
    {
        // Writes into the existing final array, so arrays already returned by getMatrix() see the
        // new values.
        matrix4.copyTo(this.matrix, true);
    }

    /**
     * Sets the transformation matrix manually.
     *
     * @param matrix float array containing a 4x4 matrix (16 floats)
     */
    public void setMatrix(float[] matrix)
    {
        // The field is final, so the caller's array is never kept. Later edits to it do not reach
        // this node.
        MatrixUtil.copy(matrix, this.matrix);
    }

    /**
     * Sets the wireframe flag.
     *
     * @param wireframe new flag value
     */
    public void setWireframe(boolean wireframe)
    {
        this.wireframe = wireframe;
    }

    /**
     * Marks the wireframe as hidden.
     */
    public void hide()
    {
        this.visible = false;
    }

    /**
     * Sets the vertex geometry used by the renderer.
     *
     * @param vertex vertex data
     */
    public void setVertex(Vertex vertex)
    {
        // Stored by reference and may be null.
        this.vertex = vertex;
    }

    /**
     * Marks the wireframe as visible.
     */
    public void show()
    {
        this.visible = true;
    }
}
