package app.wireframe;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.lang.ref.WeakReference;

import core.AssetRoot;
import app.gl2.GL2Renderer;
import app.gl2.GL31Renderer;
import app.gl2.GlRenderer;
import app.gl2.GlRendererBase;
import assets.AssetLoader;
import host.EngineHost;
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

    /**
     * A node is drawn by a camera while it is shown, bound to no camera or to this one, and its
     * vertex placed by its matrix touches the view.
     */
    public static boolean isNodeVisible(WireframeNode node, Camera camera)
    {
        return node.getVisible() && node.acceptsCamera(camera) && node.getVertex() != null
                && camera.isVertexVisible(node.getVertex(), node.getMatrix());
    }

    public static void attachNode(WireframeNode node)
    {
        nodeRefs.add(new NodeRef(node));
    }

    /**
     * Adds a wireframe node to the rendering system.
     *
     * @param node the wireframe node to register
     */
    public static void addToRenderer(WireframeNode node)
    {
        // A node is attached by its constructor already; it is listed once.
        for (int i = 0; i < nodeRefs.size(); i++)
        {
            if (nodeRefs.get(i).getNode() == node)
            {
                return;
            }
        }
        attachNode(node);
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

    /**
     * Binds the shader (see initialize) and gives it the projection matrix.
     *
     * @return false when the shader of the mode is not built
     */
    public static boolean shouldRender(float[] matrix)
    {
        if (initialize(renderer))
        {
            renderer.setMatrixUniform("u_PMatrix", matrix);
            return true;
        }
        return false;
    }

    /**
     * Unbinds the shader bound by initialize, so the next pass binds it again.
     */
    public static void reset()
    {
        if (initialized)
        {
            initialized = false;
            renderer.unbind();
        }
    }

    /**
     * Makes the renderer the one render() draws with, in the 3.1 mode: triangles go through the
     * geometry shader, which draws their edges. The program is built once.
     *
     * @param renderer GL31 renderer
     */
    public static void renderGL31(GL31Renderer renderer)
    {
        WireframeRenderer.renderer = renderer;
        mode = RenderMode.OGL31;
        if (ogl31Program == null)
        {
            ogl31Program = loadProgram(WIREFRAME_VERTEX_OGL31, WIREFRAME_GEOMETRY_OGL31, WIREFRAME_FRAGMENT_OGL31);
            log("Wireframe loaded using OpenGL3.1");
        }
    }

    public static void finish()
    {

    }

    /**
     * Makes the renderer the one render() draws with, in the 2.0 mode: the triangles' edges are
     * drawn as lines. The program is built once.
     */
    public static void renderGL2(GL2Renderer renderer)
    {
        WireframeRenderer.renderer = renderer;
        mode = RenderMode.OGL2;
        if (ogl2Program == null)
        {
            ogl2Program = loadProgram(WIREFRAME_VERTEX_OGL2, null, WIREFRAME_FRAGMENT_OGL2);
            log("Wireframe loaded using OpenGL2");
        }
    }

    /**
     * Builds a program from the engine's shader files; geometry is null for none.
     */
    public static ShaderProgram loadProgram(String vertex, String geometry, String fragment)
    {
        Context context = EngineHost.getContext();
        ShaderProgram.ShaderBuilder builder = new ShaderProgram.ShaderBuilder();
        builder.createProgram();
        builder.setVertexCode(AssetLoader.readAsset("@@ASSET@@" + vertex, context));
        builder.setFragmentCode(AssetLoader.readAsset("@@ASSET@@" + fragment, context));
        builder.compileVertex();
        if (geometry != null)
        {
            builder.setGeometryEnabled(true);
            builder.setGeometryCode(AssetLoader.readAsset("@@ASSET@@" + geometry, context));
            builder.compileGeometry();
        }
        builder.compileFragment();
        return builder.buildProgram();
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
            cachedRenderer = switch (AssetRoot.engine.renderer.glVersion)
            {
                case GL2 -> new GL2Renderer();
                case GL3 -> new GlRenderer();
                case GL31 -> new GL31Renderer();
                default -> throw new IllegalArgumentException(
                        "The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!"
                );
            };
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

    /**
     * Draws the edges of the vertex's triangles in the color, with viewMatrix as the view matrix and
     * modelMatrix as the model matrix, through the shader bound by shouldRender.
     */
    public static void drawVertex(
            Vertex vertex,
            ColorINT color,
            float[] viewMatrix,
            float[] modelMatrix,
            int renderOrder
    )
    {
        renderer.setMatrixUniform("u_VMatrix", viewMatrix);
        renderer.setMatrixUniform("u_MMatrix", modelMatrix);
        renderer.setUniformColor("u_color", color.getRuntimeColor());
        renderer.bindAttribute("a_position", vertex.getVertices().getBuffer());
        NativeIntBuffer triangles = vertex.getTriangles();
        if (mode == RenderMode.OGL31)
        {
            renderer.drawIndexed(triangles);
            return;
        }
        // Each triangle a, b, c gives the lines a-b, b-c and c-a.
        NativeIntBuffer lines = new NativeIntBuffer(triangles.size() / 3 * 6);
        for (int i = 0; i + 2 < triangles.size(); i += 3)
        {
            int a = triangles.get(i), b = triangles.get(i + 1), c = triangles.get(i + 2);
            lines.put(a);
            lines.put(b);
            lines.put(b);
            lines.put(c);
            lines.put(c);
            lines.put(a);
        }
        lines.drawElements(GLES20.GL_LINES);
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
        WireframeRenderer.renderer = renderer;
        // Nothing is bound when no node is drawn by this camera.
        boolean hasVisible = false;
        for (int i = 0; i < nodeRefs.size() && !hasVisible; i++)
        {
            WireframeNode node = nodeRefs.get(i).getNode();
            hasVisible = node != null && isNodeVisible(node, camera);
        }
        if (!hasVisible || !shouldRender(pmatrix))
        {
            return;
        }
        try
        {
            for (int i = 0; i < nodeRefs.size(); i++)
            {
                WireframeNode node = nodeRefs.get(i).getNode();
                if (node != null && isNodeVisible(node, camera))
                {
                    drawVertex(node.getVertex(), node.getColor(), vmatrix, node.getMatrix(), node.getRenderOrder());
                }
            }
        } finally
        {
            reset();
        }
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
