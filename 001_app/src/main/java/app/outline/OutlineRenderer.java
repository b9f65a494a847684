/*
 * Draws a colored outline around registered meshes through a shared OpenGL ES 2 shader program.
 * Targets are held in a static list through weak references, so the renderer never keeps them
 * alive, and cleanupTargets drops entries whose target has been collected. init or setShader
 * compiles the program from the two shader assets; renderWith then checks that at least one target
 * is renderable for the camera, binds the program and projection once, draws each renderable
 * target and unbinds in a finally block. The current shader, the compiled program and the bound
 * flag are static state shared by all of these calls.
 */
package app.outline;

import android.opengl.GLES20;
import android.content.Context;
import android.util.Log;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.lang.ref.WeakReference;

import app.gl2.GL2Renderer;
import app.gl30.GlFacade;
import assets.AssetLoader;
import app.refs.RefList;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import host.EngineHost;
import shader.ShaderProgram;

public class OutlineRenderer {
    public static final boolean DEBUG = false;
    public static final String FRAGMENT_SHADER_PATH = "Engine/UtilsShaders/Outline/ogl2/fragment.fshader";
    public static final String VERTEX_SHADER_PATH = "Engine/UtilsShaders/Outline/ogl2/vertex.vshader";
    /**
     * Created on the first init call and reused by later ones; shader below is whichever renderer
     * the last setShader or renderWith call installed, and every draw goes through it.
     */
    public static GL2Renderer defaultShader;
    public static GL2Renderer shader;
    /**
     * Shared by every target; entries can hold cleared references between cleanups, so each reader
     * checks isAlive before using the target.
     */
    public static final RefList<TargetRef> targets = new RefList<>();
    /**
     * Built once by loadShader; while it is null, prepareShader refuses to bind and nothing is
     * drawn.
     */
    public static ShaderProgram program = null;
    public static final float[] projectionMatrix = new float[16];
    /**
     * True between a successful prepareShader and unbindShader, so the program is bound only once
     * per render pass.
     */
    public static boolean bound = false;

    /** Weak handle so registered targets can be garbage collected. */
    public static class TargetRef {
        public final WeakReference<OutlineTarget> reference;

        public TargetRef(OutlineTarget target) {
            this.reference = new WeakReference<>(target);
        }

        public OutlineTarget getTarget() {
            return this.reference.get();
        }

        /**
         * False once the target has been collected; renderWith and disableAll skip such entries
         * instead of removing them.
         */
        public boolean isAlive() {
            return this.reference.get() != null;
        }
    }

    /**
     * Runs from every OutlineTarget constructor; no duplicate check is made, and each entry is
     * visited on its own.
     */
    public static void register(OutlineTarget target) {
        targets.add(new TargetRef(target));
    }

    /**
     * On the first call of a pass this binds the compiled program and sets bound; later calls in
     * the same pass skip the bind. Returns false when no program has been built yet.
     */
    public static boolean prepareShader(GL2Renderer shader) {
        if (!bound) {
            ShaderProgram loadedProgram = program;
            if (loadedProgram == null) {
                return false;
            }
            shader.useProgram(loadedProgram.getShader());
            bound = true;
        }
        return shader != null;
    }

    /**
     * Turns depth writes on before binding, then uploads the projection to u_PMatrix once for the
     * whole pass.
     */
    public static boolean applyProjection(float[] projection) {
        shader.setDepthMask(true);
        if (prepareShader(shader)) {
            shader.setMatrixUniform("u_PMatrix", projection);
            return true;
        }
        return false;
    }

    /**
     * Sets the per-target uniforms and attribute, then draws the mesh once. A mesh without a
     * vertex buffer or an index buffer is skipped with no state changed.
     */
    public static void drawOutline(Camera camera, Vertex vertex, ColorINT color, float[] viewMatrix, float[] modelMatrix, float scale) {
        NativeFloatBuffer a_position = vertex.getVertices();
        NativeIntBuffer indices = vertex.getTriangles();
        if (a_position != null && indices != null) {
            // Any alpha below 1, for example 0.5, selects the transparent state with blending; an
            // alpha of exactly 1 keeps the opaque state.
            if (color.getAlphaFloat() < 1.0f) {
                shader.setTransparentState();
                shader.enableBlending();
            } else {
                shader.setOpaqueState();
            }
            shader.setUniform3f("vertexCenter", vertex.getCenter().getX(), vertex.getCenter().getY(), vertex.getCenter().getZ());
            shader.setMatrixUniform("u_VMatrix", viewMatrix);
            shader.setMatrixUniform("u_MMatrix", modelMatrix);
            shader.bindAttribute("a_position", a_position.getBuffer());
            shader.setUniformFloat("scale", scale);
            shader.setUniformColor("u_color", color.getRuntimeColor());
            // Draw with front faces culled so only the scaled back shell shows as the outline
            GlFacade.cullFace(GLES20.GL_FRONT);
            shader.drawIndexed(indices);
            // Culling goes back to back faces and the state back to opaque, so the next target
            // starts from the same settings.
            GlFacade.cullFace(GLES20.GL_BACK);
            shader.setOpaqueState();
        }
    }

    /**
     * Clears the flag before unbinding, so the next prepareShader binds the program again.
     */
    public static void unbindShader() {
        if (bound) {
            bound = false;
            shader.unbind();
        }
    }

    public static void logDebug(String msg) {
        Log.d("OutlineRenderer", msg);
    }

    public static void render(Camera camera, float[] projection, float[] viewMatrix) {
        renderWith(shader, camera, projection, viewMatrix);
    }

    /**
     * Installs mshader as the current shader for this and later calls. The first loop only looks
     * for one renderable target, so an empty or fully hidden list binds nothing. The finally block
     * unbinds even if a draw throws, so bound does not stay true into the next pass.
     */
    public static void renderWith(GL2Renderer mshader, Camera camera, float[] projection, float[] viewMatrix) {
        shader = mshader;
        boolean hasVisible = false;
        int i = 0;
        while (true) {
            if (i < targets.size()) {
                TargetRef ref = targets.get(i);
                if (!ref.isAlive() || !isRenderable(ref.getTarget(), camera)) {
                    i++;
                } else {
                    hasVisible = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (hasVisible) {
            if (applyProjection(projection)) {
                try {
                    for (int index = 0; index < targets.size(); index++) {
                        TargetRef targetRef = targets.get(index);
                        if (targetRef.isAlive()) {
                            OutlineTarget target = targetRef.getTarget();
                            if (isRenderable(target, camera)) {
                                drawOutline(camera, target.getVertex(), target.getColor(), viewMatrix, target.getMatrix(), target.getScale());
                            }
                        }
                    }
                } finally {
                    unbindShader();
                }
            } else {
                // Reached when prepareShader returns false, for example before loadShader has
                // built a program.
                System.out.println("Outline shader is not supported");
            }
        }
    }

    /**
     * Collected entries stay in the list until cleanupTargets removes them.
     */
    public static void disableAll() {
        for (int i = 0; i < targets.size(); i++) {
            TargetRef ref = targets.get(i);
            if (ref.isAlive()) {
                ref.getTarget().disable();
            }
        }
    }

    public static void init() {
        if (defaultShader == null) {
            defaultShader = new GL2Renderer();
        }
        setShader(defaultShader);
    }

    public static void setShader(GL2Renderer mshader) {
        shader = mshader;
        loadShader();
    }

    /**
     * Builds the program only on the first call, reading both shader sources from assets through
     * the host context; later calls, including those made through setShader, reuse it.
     */
    public static void loadShader() {
        if (program == null) {
            Context fContext = EngineHost.getContext();
            ShaderProgram.ShaderBuilder builder = new ShaderProgram.ShaderBuilder();
            builder.createProgram();
            builder.setVertexCode(AssetLoader.readAsset("@@ASSET@@" + VERTEX_SHADER_PATH, fContext));
            builder.setFragmentCode(AssetLoader.readAsset("@@ASSET@@" + FRAGMENT_SHADER_PATH, fContext));
            builder.compileVertex();
            builder.compileFragment();
            program = builder.buildProgram();
            logDebug("Wireframe loaded using OpenGL2");
        }
    }

    /**
     * Matches by identity, not equals, while holding the list's monitor.
     */
    public static void unregister(OutlineTarget target) {
        synchronized (targets) {
            for (int i = 0; i < targets.size(); i++) {
                TargetRef ref = targets.get(i);
                if (ref.isAlive() && ref.getTarget() == target) {
                    targets.remove(ref);
                }
            }
        }
    }

    /**
     * Drops entries whose target has been collected, calling purge before and after the sweep. The
     * profiler sample is looked up only when the script bridge is enabled, and apply receives null
     * otherwise.
     */
    public static void cleanupTargets() {
        ProfilerSample scope = ScriptBridge.isEnabled() ? ScriptBridge.find("Outline update") : null;
        targets.purge();
        for (int i = 0; i < targets.size(); i++) {
            TargetRef ref = targets.get(i);
            if (!ref.isAlive()) {
                targets.remove(ref);
            }
        }
        targets.purge();
        ScriptBridge.apply(scope);
    }

    /**
     * A target is drawn only when it is enabled, not tied to another camera, accepted by the
     * camera and holding a mesh; the checks stop at the first that fails.
     */
    public static boolean isRenderable(OutlineTarget target, Camera camera) {
        if (!target.isEnabled() || !target.isVisibleTo(camera) || !camera.acceptsTarget(target) || target.getVertex() == null) {
            return false;
        }
        return true;
    }
}
