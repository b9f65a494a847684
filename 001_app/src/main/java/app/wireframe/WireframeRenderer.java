package app.wireframe;

import android.util.Log;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

import java.lang.ref.WeakReference;

import core.AssetRoot;
import app.gl2.GL2Renderer;
import app.gl2.GL31Renderer;
import app.gl2.GlRenderer;
import app.gl2.GlRendererBase;
import shader.ShaderProgram;
import render.gpu.GpuCaps;
import app.refs.RefList;

/**
 * Renderer for {@link WireframeNode} instances.
 *
 * <p>
 * Supports:
 * <ul>
 *     <li><b>OpenGL ES 2.0</b> path</li>
 *     <li><b>OpenGL ES 3.1</b> geometry-shader path</li>
 * </ul>
 */
public class WireframeRenderer
{

    public static final boolean DEBUG = false;

    public static void log(String msg)
    {
        Log.d("WireFrameRenderer", msg);
    }

    /** Shader paths */
    public static final String WIREFRAME_VERTEX_OGL31 =
            "Engine/UtilsShaders/Wireframe/ogl31/vertex.vshader";
    public static final String WIREFRAME_GEOMETRY_OGL31 =
            "Engine/UtilsShaders/Wireframe/ogl31/geometry.gshader";
    public static final String WIREFRAME_FRAGMENT_OGL31 =
            "Engine/UtilsShaders/Wireframe/ogl31/fragment.fshader";

    /**
     * The ES 2.0 path has no geometry stage, so it has only a vertex and a fragment shader.
     */
    public static final String WIREFRAME_VERTEX_OGL2 =
            "Engine/UtilsShaders/Wireframe/ogl2/vertex.vshader";
    public static final String WIREFRAME_FRAGMENT_OGL2 =
            "Engine/UtilsShaders/Wireframe/ogl2/fragment.fshader";

    public static GL2Renderer renderer;

    /** Weak references to all registered wireframe nodes. */
    public static final RefList<NodeRef> nodeRefs = new RefList<>();

    public enum RenderMode
    {
        OGL2,
        OGL31;

        public static RenderMode[] getAll() {
            // Returns a new array on each call, so callers may change it without affecting later
            // calls.
            return new RenderMode[]{
                    OGL2,
                    OGL31
            };
        }
    }

    /**
     * Holds the node weakly, so the registry does not keep a node alive. Once the node is
     * collected, getNode() returns null and isAlive() returns false.
     */
    public static class NodeRef
    {
        public final WeakReference<WireframeNode> nodeRef;

        public NodeRef(WireframeNode node)
        {
            nodeRef = new WeakReference<>(node);
        }

        public WireframeNode getNode()
        {
            return nodeRef.get();
        }

        public boolean isAlive()
        {
            return nodeRef.get() != null;
        }
    }

    /** Shader program for OpenGL ES 3.1. */
    public static ShaderProgram ogl31Program = null;
    /** Shader program for OpenGL ES 2.0. */
    public static ShaderProgram ogl2Program = null;

    /** Reusable float array for transform matrices. */
    public static final float[] matrixBuffer = new float[16];

    /** Active rendering mode. */
    public static RenderMode mode = RenderMode.OGL2;

    /**
     * Filled lazily by ensureRenderer(). It is separate from the static renderer field used by
     * render().
     */
    public static GlRendererBase cachedRenderer = null;

    public static boolean initialized = false;

    public static boolean isNodeVisible(WireframeNode node, Camera camera)
    {
        return false;
    }

    public static void attachNode(WireframeNode node)
    {

    }

    /**
     * Adds a wireframe node to the rendering system.
     *
     * @param node the wireframe node to register
     */
    public static void addToRenderer(WireframeNode node)
    {

    }

    /**
     * Returns whether geometry shader usage is supported.
     */
    public static boolean isGL31Supported()
    {
        return GpuCaps.isGeometryShaderSupported();
    }

    /**
     * Binds the wireframe shader of the current mode to the renderer, once.
     *
     * @param renderer GL2 or GL31 renderer
     * @return false if the shader program of the mode is missing,
     *         otherwise whether the renderer is non-null
     */
    public static boolean initialize(GL2Renderer renderer)
    {
        // initialized is set only after a shader is bound. A false return leaves it unset, so a
        // later call tries again. Once it is set, binding is skipped, and a later change of mode
        // is not applied.
        if (!initialized)
        {
            if (mode == RenderMode.OGL2)
            {
                if (ogl2Program == null)
                {
                    return false;
                }

                renderer.useProgram(ogl2Program.getShader());

            } else if (mode == RenderMode.OGL31)
            {
                if (ogl31Program == null)
                {
                    return false;
                }

                renderer.useProgram(ogl31Program.getShader());
            }

            initialized = true;
        }
        // After the first successful binding, the result depends only on whether the renderer is
        // non-null.
        return renderer != null;
    }

    public static boolean shouldRender(float[] matrix)
    {
        return false;
    }

    public static void reset()
    {

    }

    /**
     * Renders through the OpenGL ES 3.1 renderer.
     *
     * @param renderer GL31 renderer
     */
    public static void renderGL31(GL31Renderer renderer)
    {

    }

    public static void finish()
    {

    }

    public static void renderGL2(GL2Renderer renderer)
    {

    }

    /**
     * Mark all nodes as invalid (hidden).
     */
    public static void invalidateAll()
    {
        for (int i = 0; i < nodeRefs.size(); i++)
        {
            NodeRef ref = nodeRefs.get(i);

            // Skips entries whose node has been collected.
            if (ref.isAlive())
            {
                ref.getNode().hide();
            }
        }
    }

    public static void release() {

    }

    public static void flush()
    {

    }

    public static void ensureRenderer()
    {
        if (cachedRenderer == null)
        {
            // Created once from the configured GL version. An unknown version throws before
            // assignment, so cachedRenderer stays null and the next call tries again.
            GlRendererBase tmp = switch (AssetRoot.engine.renderer.glVersion)
            {
                case GL2 -> new GL2Renderer();
                case GL3 -> new GlRenderer();
                case GL31 -> new GL31Renderer();
                default -> throw new IllegalArgumentException(
                        "The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!"
                );
            };

            cachedRenderer = tmp;
        }

        // The 3.1 path needs both a GL31Renderer and device support for geometry shaders.
        // Otherwise the 2.0 path is used.
        if (cachedRenderer instanceof GL31Renderer && isGL31Supported())
        {
            renderGL31((GL31Renderer) cachedRenderer);
        } else
        {
            renderGL2((GL2Renderer) cachedRenderer);
        }
    }

    public static void drawVertex(
            Vertex vertex,
            ColorINT color,
            float[] uv,
            float[] matrix_floats,
            int renderOrder
    )
    {

    }

    /**
     * Renders wireframes for a camera using a custom renderer.
     */
    public static void renderWith(
            GL2Renderer renderer,
            Camera camera,
            float[] pmatrix,
            float[] vmatrix
    )
    {

    }

    /**
     * Main render entry, uses the engine's current renderer.
     */
    public static void render(Camera camera, float[] pmatrix, float[] vmatrix)
    {
        // Uses the static renderer field, not cachedRenderer.
        renderWith(
                renderer instanceof GL31Renderer && isGL31Supported()
                        ? (GL31Renderer) renderer
                        : renderer, camera, pmatrix, vmatrix);
    }
}
