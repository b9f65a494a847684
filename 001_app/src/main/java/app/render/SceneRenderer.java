package app.render;

import android.opengl.GLES20;
import JAVARuntime.GizmoElement;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Engine.World.World;
import app.terrain.TerrainRenderer;
import app.geometry.Matrix4;
import scene.Renderable;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.shader3.ShaderBinder;
import app.shader3.ShaderUniforms;
import render.skybox.AtmosSkyboxRenderer;
import render.skybox.SimpleSkyboxRenderer;
import render.gpu.TriangleIndices;
import render.gpu.TransparentDraw;
import shader.ShaderProgram;
import java.util.ArrayList;
import java.util.List;
import com.jme3.math.Vector4f;
import engine.ScreenInfo;
import app.scene2.EngineState;
import app.font.LabelRenderer;
import app.gl30.GlFacade;
import render.gpu.BatchState;
import render.gpu.ModelBatch;
import java.util.Objects;
import material.MaterialManager;
import app.outline.OutlineRenderer;
import app.scene.GameObjectUtils;
import app.render2.Framebuffer;
import app.wireframe.WireframeRenderer;
import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import gui.GuiDrawer;
import gui.GuiRenderer;
import math.MathUtil;
import mathutil.MatrixUtil;
import app.render.scene.IndexedValues;
import app.shader3.ShaderParams;
import texture.Texture2;
import render.gpu.DrawBatch;
import render.gpu.GpuCaps;
import skinning.Bone;
import skinning.Skeleton;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.Chunk;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.Region;
import instancing.InstanceGroup;
import hpop.MaterialGroup;
import app.material.MaterialBinding;
import app.shader3.RenderShader;
import core.RenderStats;
import JAVARuntime.RenderableObject;
import JAVARuntime.RenderableVertex;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;
import app.feature.FeatureGate;
import frame.FrameState;
import java.util.Collections;
import app.ref.DefaultTextures;
import scene.RenderEntry;
import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_CULL_FACE;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_TRIANGLES;
import com.evnerio.granny7.Engines.Graphics.RuntimeShading.MaterialShader;

public abstract class SceneRenderer {


    public static final Matrix4 defaultTexture = new Matrix4();


    public static boolean rendering = false;


    /**
     * Binds through the given ShaderBinder and returns whatever bind returns; the camera
     * argument is not used.
     */
    public static final ShaderPass materialPass = new ShaderPass() {
        @Override
        public int applyPass(Material m, ShaderBinder b, ShaderProgram sp, int textureUnit, ShaderUniforms r, Camera cam) {
            return b.bind(m, sp, textureUnit, r);
        }

        @Override
        public void prepareMaterial(Material m, ShaderBinder b, ShaderProgram sp, int textureUnit, ShaderUniforms r, Camera cam) {
            // The binder writes its switches into the material's shader for its next compile; the
            // program, texture unit and uniforms are ignored when preparing.
            b.prepare(m.binding.shader);
        }
    };


    /**
     * Accepts every skinned and static model, so a pass given this filter does no culling of its
     * own.
     */
    public static final RenderFilter ALWAYS_VISIBLE = new RenderFilter() {
        @Override
        public boolean acceptsSkinned(SkinnedModelRenderer smr) {
            return true;
        }

        @Override
        public boolean acceptModel(ModelRenderer mr) {
            return true;
        }
    };


    // Queues every drawn model for the transparent pass
    public static final ModelDrawer itemSink = new ModelDrawer() {
        @Override
        public void drawModel(ModelRenderer mr, Material m, Vertex v, float[] matrix, float distance, boolean dualFace) {
            // Nothing is drawn here; each call records a new TransparentDraw holding the distance
            // and dual-face flag, so one object is allocated per queued draw.
            getPasses().add(new TransparentDraw(
                    mr, m, v, matrix, distance, dualFace));
        }

        @Override
        public void drawSkinned(SkinnedModelRenderer smr, Material m, Vertex v, float[] matrix, float distance, boolean dualFace) {
            getPasses().add(new TransparentDraw(
                    smr, m, v, matrix, distance, dualFace));
        }
    };


    public static World world;


    public static class RenderContext {
        public World world;
        public Camera camera;
        public Vector3 cameraPosition;
        public float[] viewMatrix;
        public float[] projectionMatrix;
        public float[] normalMatrix;
        public float[] worldMatrix;
        public List<Renderable> renderables;
        public List<HPOPV2> hpopModels;
        public List<STerrain> terrains;
        public List<GizmoElement> gizmos;

        /**
         * Final one-element array, so a callee can report a flag back by writing index 0 without
         * replacing the array.
         */
        public final boolean[] visibilityFlags = new boolean[1];

        public RenderContext() {}
    }


    public interface RenderFilter {
        boolean acceptsSkinned(SkinnedModelRenderer renderer);
        boolean acceptModel(ModelRenderer renderer);
    }


    public interface ShaderPass {
        int applyPass(Material material, ShaderBinder binder,
                ShaderProgram shader, int textureUnit,
                ShaderUniforms uniforms,
                Camera camera);

        void prepareMaterial(Material material, ShaderBinder binder,
                ShaderProgram shader, int textureUnit,
                ShaderUniforms uniforms,
                Camera camera);
    }


    public interface ModelDrawer {
        void drawModel(ModelRenderer renderer, Material material, Vertex vertex,
                float[] matrix, float distance, boolean dualFace);

        void drawSkinned(SkinnedModelRenderer renderer, Material material, Vertex vertex,
                float[] matrix, float distance, boolean dualFace);
    }


    public static final TriangleIndices batch = new TriangleIndices();

    public static final TerrainRenderer lightPass = new TerrainRenderer();

    public static final SimpleSkyboxRenderer lightCache =
            new SimpleSkyboxRenderer();

    public static final AtmosSkyboxRenderer atmosphereRenderer =
            new AtmosSkyboxRenderer();

    public static final List<Light> lights =
            new ArrayList<>();

    public static final List<JAVARuntime.Light> runtimeLights =
            new ArrayList<>();

    public static final List<Light> shadowLights =
            new ArrayList<>();

    public static final List<Light> activeLights =
            new ArrayList<>();

    public static final List<TransparentDraw> transparentDraws =
            new ArrayList<>();

    public static final Vector4f tempVector = new Vector4f();


    public static final float ZERO_OFFSET = 0;

    public static final float QUARTER_OFFSET = 0.25f;

    public static final float halfWeight = 0.5f;


    public static int screenWidth;

    public static int screenHeight;


    /**
     * One shared context for all callers; its fields start null and renderScene reads them without
     * checks, so they must be filled in first.
     */
    public static final RenderContext context = new RenderContext();


    /**
     * The queue of transparent draws that itemSink fills.
     */
    public static List getPasses() {
        return transparentDraws;
    }


    public static void reset() {
        rendering = false;
        atmosphereRenderer.clearNoiseTexture();
        lightCache.onHide();
        lightPass.onStart();
    }


    // Terrain pass, wrapped in an optional profiling sample
    public static void renderScene() {
        RenderContext ctx = context;
        World world = ctx.world;
        Camera camera = ctx.camera;
        Vector3 cameraPosition = ctx.cameraPosition;
        float[] viewMatrix = ctx.viewMatrix;
        float[] projectionMatrix = ctx.projectionMatrix;
        float[] normalMatrix = ctx.normalMatrix;
        float[] worldMatrix = ctx.worldMatrix;
        List<Renderable> renderables = ctx.renderables;
        List<STerrain> terrains = ctx.terrains;
        List<GizmoElement> gizmos = ctx.gizmos;

        ProfilerSample profilerSample = null;
        // The profiler lookup runs only when scripting is enabled; otherwise profilerSample stays
        // null and apply below receives null.
        if (ScriptBridge.isEnabled()) {
            profilerSample = ScriptBridge.find("STerrains");
        }
        // Lights come from the static activeLights list, not the context, so it must be populated
        // before this call.
        lightPass.renderTerrains(terrains, camera, normalMatrix, viewMatrix, activeLights);
        // Runs after the terrain draw so the sample spans it.
        ScriptBridge.apply(profilerSample);
    }


    /**
     * A target is built, resized, cleared, flagged for clearing and given a viewport only when
     * cached is null. An existing target is returned as it is, and the size arguments are ignored.
     */
    public static Framebuffer createRenderTarget(int viewportX, int viewportY, int width, int height,
            int resolutionPercent, Framebuffer cached, int colorCount, boolean hasDepth) {
        Framebuffer fb = cached;
        if (fb == null) {
            fb = new Framebuffer(width, height, resolutionPercent, colorCount, hasDepth);
            fb.bind(width, height, resolutionPercent);

            GlFacade.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Color buffer bit, plus the depth buffer bit when a depth buffer is used
            GlFacade.clear(hasDepth ? GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT : GL_COLOR_BUFFER_BIT);

            fb.cleared = true;
            fb.unbind(viewportX, viewportY);
        }

        return fb;
    }


    public static int compareDepthAscending(TransparentDraw lhs, TransparentDraw rhs) {
        return Float.compare(lhs.depth, rhs.depth);
    }


    public static int compareDepthDescending(TransparentDraw lhs, TransparentDraw rhs) {
        return Float.compare(lhs.depth, rhs.depth);
    }


    /**
     * Start of a frame: the skybox renderers get their shader hosts (once, see
     * registerSkyboxHosts) and the transparent queue is emptied, so no draw left by a pass that
     * failed last frame is drawn.
     */
    public static void resetFrame() {
        registerSkyboxHosts();
        transparentDraws.clear();
    }


    public static void renderCamera(Camera camera) {
        final World world = EngineState.currentWorld;
        if (world == null) {
            return;
        }

        // The world's objects were updated once for this frame by the frame loop
        // (AssetRoot.drawFrame) before rendering; a camera draws them as they are.
        Renderer.FrameStats.Counter.reset();

        // The frame counter is reset before the camera check, so that happens even for a null,
        // disabled or dead camera.
        if (camera == null || !camera.enabled || !GameObjectUtils.isAlive(camera.gameObject)) {
            return;
        }

        ProfilerSample total = null;
        if (ScriptBridge.isEnabled()) {
            total = ScriptBridge.find("Camera (" + camera.gameObject.getName() + ")");
        }

        try {
            camera.prepareFrame();

            final int renderW = camera.getImageWidth();
            final int renderH = camera.getImageHeight();
            final int pct = camera.determineImageResolutionPercentage();
            applyDefaults(renderW, renderH, pct);

            final float[] view = camera.getViewMatrix();
            // context.projectionMatrix receives the inverse view matrix and context.normalMatrix the
            // projection matrix; downstream passes read them under those field names.
            final float[] inverseView = camera.getInverseViewMatrix();
            final float[] projection = camera.getFrustumMatrix();
            final float[] inverseProjection = camera.getInverseFrustumMatrix();
            final Vector3 cameraPosition = camera.getPosition();

            defaultTexture.setMatrix(view);
            // screenWidth and screenHeight are set by renderWorld.
            Framebuffer fb = createRenderTarget(screenWidth, screenHeight, renderW, renderH, pct,
                    camera.framebuffer, 1, true);
            camera.framebuffer = fb;

            shadowLights.clear();
            if (camera.isShadowEnabled()) {
                ProfilerSample shadowProfile = null;
                if (ScriptBridge.isEnabled()) {
                    shadowProfile = ScriptBridge.find("Shadow rendering");
                }

                // At most two shadow casters: suns first, then spot lights
                for (int i = 0; i < lights.size(); i++) {
                    Light light = lights.get(i);
                    if (light.getType() != Light.LightType.Sun || !light.isShadowEnabled()) {
                        continue;
                    }
                    // A light with no visible output is skipped, e.g. intensity 2 with a black
                    // color gives 2 * 0 = 0.
                    if (light.intensity * light.color.luminance() <= 0.0f) {
                        continue;
                    }
                    if (!camera.acceptsLight(light) || !camera.isLightInView(light)) {
                        continue;
                    }

                    shadowLights.add(light);
                    if (shadowLights.size() >= 2) {
                        break;
                    }
                }

                // Spots only fill slots the suns left free. Each loop tests a single light type,
                // so no light is added twice.
                if (shadowLights.size() < 2) {
                    for (int i = 0; i < lights.size(); i++) {
                        Light light = lights.get(i);
                        if (light.getType() != Light.LightType.Spot || !light.isShadowEnabled()) {
                            continue;
                        }
                        if (light.intensity * light.color.luminance() <= 0.0f) {
                            continue;
                        }
                        if (!camera.acceptsLight(light) || !camera.isLightInView(light)) {
                            continue;
                        }

                        shadowLights.add(light);
                        if (shadowLights.size() >= 2) {
                            break;
                        }
                    }
                }

                if (!shadowLights.isEmpty()) {
                    for (int i = 0; i < shadowLights.size(); i++) {
                        renderShadowMap(shadowLights.get(i), camera, MaterialManager.getRenderables());
                    }
                }

                // glFinish blocks until queued GPU commands complete, so the sample covers GPU
                // time and not just command submission. Without a sample the pipeline is not
                // stalled.
                if (shadowProfile != null) {
                    GlFacade.finish();
                }
                ScriptBridge.apply(shadowProfile);
            }

            // activeLights starts with the shadow casters in selection order, followed by every
            // other light in lights order, each exactly once.
            activeLights.clear();
            activeLights.addAll(shadowLights);
            for (int i = 0; i < lights.size(); i++) {
                Light light = lights.get(i);
                if (!activeLights.contains(light)) {
                    activeLights.add(light);
                }
            }

            // A cached target is returned unchanged by createRenderTarget, so it is resized every
            // frame to pick up a new image size or resolution percentage.
            fb.bind(renderW, renderH, pct);
            GlFacade.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GlFacade.clearColorAndDepth();

            ProfilerSample objectsProfile = null;
            if (ScriptBridge.isEnabled()) {
                objectsProfile = ScriptBridge.find("Objects rendering");
            }

            // This is the static world set by renderWorld, not the EngineState world checked
            // above; it is null outside renderWorld.
            context.world = SceneRenderer.world;
            context.camera = camera;
            context.cameraPosition = cameraPosition;
            context.viewMatrix = view;
            context.projectionMatrix = inverseView;
            context.normalMatrix = projection;
            context.worldMatrix = inverseProjection;
            context.renderables = MaterialManager.getRenderables();
            context.hpopModels = Renderer.RenderLists.hpops;
            context.terrains = Renderer.RenderLists.terrains;
            context.gizmos = Renderer.RenderLists.gizmos;

            // renderObjects reads only the shared context, so every field must be set for this
            // camera before the call.
            renderObjects();

            if (objectsProfile != null) {
                GlFacade.finish();
            }
            ScriptBridge.apply(objectsProfile);

            ProfilerSample textProfile = null;
            if (ScriptBridge.isEnabled()) {
                textProfile = ScriptBridge.find("3D Texts");
            }

            LabelRenderer.drawLabels(projection, view, camera);

            if (textProfile != null) {
                GlFacade.finish();
            }
            ScriptBridge.apply(textProfile);

            ProfilerSample wireProfile = null;
            if (ScriptBridge.isEnabled()) {
                wireProfile = ScriptBridge.find("Wireframe");
            }

            WireframeRenderer.render(camera, projection, view);

            if (wireProfile != null) {
                GlFacade.finish();
            }
            ScriptBridge.apply(wireProfile);

            ProfilerSample outlineProfile = null;
            if (ScriptBridge.isEnabled()) {
                outlineProfile = ScriptBridge.find("Outline");
            }

            OutlineRenderer.render(camera, projection, view);

            if (outlineProfile != null) {
                GlFacade.finish();
            }
            ScriptBridge.apply(outlineProfile);

            fb.unbind(screenWidth, screenHeight);
            Renderer.DeferredQueue.queueFramebuffer(fb);
            camera.releaseTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (total != null) {
            GlFacade.finish();
        }
        ScriptBridge.apply(total);
    }


    public static void renderObjects() {
        // renderGeometry notes in the flag array that it left a transparent material to
        // renderScene2. It is reset each pass so a value from an earlier camera does not carry over.
        final boolean[] deferredFlag = context.visibilityFlags;
        deferredFlag[0] = false;

        renderGeometry(deferredFlag);
        renderHpops();
        renderScene();
        renderSkybox();
        renderScene2();
        renderParticles();
        readContext();
    }


    public static void renderVertex(ShaderUniforms uniforms, Vertex vertex, float[] modelMatrix) {
        Objects.requireNonNull(vertex, "vertex can't be null");
        Objects.requireNonNull(modelMatrix, "modelMatrix can't be null");

        BatchState vertexState = bindVertex(vertex, uniforms);
        ModelBatch instanceState = prepareDisabled(uniforms);

        drawVertexWithMatrix(uniforms, vertex, modelMatrix);

        // Caches are reset both before and after the bound state is released, so no pass sees
        // state left from this draw.
        resetCaches();

        if (vertexState != null) {
            releaseVertexAttributes(vertexState);
        }
        if (instanceState != null) {
            releasePass(instanceState);
        }

        resetCaches();
    }


    public static void renderMaterial(final Material material, final Camera camera,
            final RenderFilter filter, final ModelDrawer drawer) {
        if (material.getTotalRendererCount() > 0) {
            for (int i = 0; i < material.getModelRendererCount(); i++) {
                final ModelRenderer model = material.getModelRenderer(i);
                if (!model.renderable || !camera.acceptsModel(model) || !filter.acceptModel(model)) {
                    continue;
                }

                final Vertex vertex = model.getVertex();
                if (vertex == null) {
                    continue;
                }

                // A flagged model bypasses the per-vertex visibility test. Skinned renderers have
                // no such test below.
                final boolean shouldDraw =
                        model.flagged || camera.isVertexVisible(vertex, model.getRenderMatrix());
                if (!shouldDraw) {
                    continue;
                }

                final float distance = camera.computeDistance(vertex, model.getRenderMatrix());
                // The last argument receives the renderer's dualFaceRenderer flag.
                drawer.drawModel(model, material, vertex, model.getRenderMatrix(), distance,
                        model.dualFaceRenderer);
            }

            for (int i = 0; i < material.getSkinnedRendererCount(); i++) {
                final SkinnedModelRenderer skinned = material.getSkinnedRenderer(i);
                if (!skinned.renderable || !camera.acceptsSkinned(skinned)
                        || !filter.acceptsSkinned(skinned)) {
                    continue;
                }

                final Vertex vertex = skinned.getVertex();
                if (vertex == null) {
                    continue;
                }

                final float distance = camera.computeDistance(vertex, skinned.getRenderMatrix());
                drawer.drawSkinned(skinned, material, vertex, skinned.getRenderMatrix(), distance,
                        skinned.dualFaceRenderer);
            }
        }

        // The instanced path runs even when the material has no model or skinned renderers.
        if (!material.isInstanced()) {
            return;
        }

        for (int i = 0; i < material.getInstanceCount(); i++) {
            final Vertex vertex = material.getInstanceVertex(i);
            if (vertex == null) {
                continue;
            }

            final float[] matrix = material.getInstanceMatrix(i);
            if (matrix == null || !camera.isVertexVisible(vertex, matrix)) {
                continue;
            }

            camera.computeDistance(vertex, matrix);
            // Instance draws pass a null model, a distance of 0 and false for the last flag, so
            // drawers must handle a null model.
            drawer.drawModel(null, material, vertex, matrix, 0.0f, false);
        }
    }


    public static void renderWorld(World world2) {
        resetFrame();
        GlFacade.clearColorAndDepth();

        // world is non-null only while the camera loop runs.
        world = world2;
        screenWidth = ScreenInfo.getWidth();
        screenHeight = ScreenInfo.getHeight();

        Renderer.FrameStats.flushStats();

        ProfilerSample terrainProfile = null;
        if (ScriptBridge.isEnabled()) {
            terrainProfile = ScriptBridge.find("STerrain pre-render");
        }
        lightPass.init();
        ScriptBridge.apply(terrainProfile);

        // Only lights with positive intensity times luminance reach lights, and shadow selection
        // draws from this list.
        lights.clear();
        runtimeLights.clear();
        List<Light> worldLights = Renderer.RenderLists.lights;
        for (int i = 0; i < worldLights.size(); i++) {
            Light light = worldLights.get(i);
            if (light.intensity * light.color.luminance() <= 0.0f) {
                continue;
            }

            runtimeLights.add((JAVARuntime.Light) light.getRuntimeComponent());
            lights.add(light);
        }

        ProfilerSample cameraProfile = null;
        if (ScriptBridge.isEnabled()) {
            cameraProfile = ScriptBridge.find("Cameras loop");
        }
        List<Camera> worldCameras = Renderer.RenderLists.cameras;
        synchronized (worldCameras) {
        for (int i = 0; i < worldCameras.size(); i++) {
            renderCamera(worldCameras.get(i));
        }
        }
        ScriptBridge.apply(cameraProfile);

        world = null;
        // Framebuffers queued by each renderCamera are flushed once, after every camera has
        // rendered.
        Renderer.DeferredQueue.flushDeferred();
    }

    public static final Matrix4 tempMatrix = new Matrix4();

    public static boolean initialized = false;




    /**
     * Unbinds the target and passes it the current draw and batch counters.
     */
    public static void setViewport(Framebuffer target) {
        target.unbind(screenWidth, screenHeight);
    }


    /**
     * Runs at the start of every bind method, so the GUI drawer and renderer are reset before
     * attributes are bound.
     */
    public static void resetCaches() {
        GuiDrawer.flush();
        GuiRenderer.reset();
    }


    public static void releaseVertex(BatchState state) {
        releaseVertexAttributes(state);
    }


    /** Registers the shader hosts of the skybox renderers; runs only once. */
    public static void registerSkyboxHosts() {
        // The flag is set before the hosts are registered, so a second call returns early even if
        // an initialize call below throws.
        if (initialized) return;
        initialized = true;

        // Both skybox hosts route to the same static helpers. beginTarget binds with the default
        // state, and endTarget unbinds.
        lightCache.initialize(new SimpleSkyboxRenderer.SimpleShaderHost() {
            @Override
            public void beginTarget(Framebuffer target) {
                applyClearColor(target);
            }

            @Override
            public BatchState createDrawCall(ShaderUniforms uniforms, Vertex vertex) {
                return bindVertexPass(uniforms, vertex);
            }

            @Override
            public void drawWithMatrix(ShaderUniforms uniforms, Vertex vertex, float[] matrix) {
                drawVertexWithMatrix(uniforms, vertex, matrix);
            }

            @Override
            public void uploadCameraParams(float[] view,
                                           float[] inverseView,
                                           float[] projection,
                                           float[] inverseProjection,
                                           ShaderUniforms uniforms,
                                           ShaderParams cache) {
                applyShadowMatrices(view, inverseView, projection, inverseProjection, uniforms, cache);
            }

            @Override
            public void releaseDrawCall(BatchState handle) {
                releaseVertex(handle);
            }

            @Override
            public void endTarget(Framebuffer target) {
                setViewport(target);
            }

            @Override
            public void bindVertex(Vertex vertex) {
                drawVertex(vertex);
            }
        });

        atmosphereRenderer.initialize(new AtmosSkyboxRenderer.AtmosShaderHost() {
            @Override
            public void beginTarget(Framebuffer target) {
                applyClearColor(target);
            }

            @Override
            public BatchState createDrawCall(ShaderUniforms uniforms, Vertex vertex) {
                return bindVertexPass(uniforms, vertex);
            }

            @Override
            public void drawWithMatrix(ShaderUniforms uniforms, Vertex vertex, float[] matrix) {
                drawVertexWithMatrix(uniforms, vertex, matrix);
            }

            @Override
            public void uploadCameraParams(float[] view,
                                           float[] inverseView,
                                           float[] projection,
                                           float[] inverseProjection,
                                           ShaderUniforms uniforms,
                                           ShaderParams cache) {
                applyShadowMatrices(view, inverseView, projection, inverseProjection, uniforms, cache);
            }

            @Override
            public void releaseDrawCall(BatchState handle) {
                releaseVertex(handle);
            }

            @Override
            public void endTarget(Framebuffer target) {
                setViewport(target);
            }

            @Override
            public void bindVertex(Vertex vertex) {
                drawVertex(vertex);
            }

            @Override
            public Framebuffer createTarget(float resolutionScale, int targetWidth, boolean linearColorSpace) {
                // Width and height come from the default state. The third value is scaled and
                // truncated, so 1023 at scale 0.5 gives 511.
                return createRenderTarget(getDefaultState().first, getDefaultState().second, (int) (getDefaultState().third * resolutionScale));
            }

            @Override
            public void setTargetScale(Framebuffer target, float resolutionScale) {
                applyClearColorScaled(target, resolutionScale);
            }
        });
    }


    /**
     * This is one shared mutable instance. applyDefaults changes it for every later bind and
     * target creation.
     */
    public static TriangleIndices getDefaultState() {
        return batch;
    }


    /**
     * Sets the render flag to 0 and returns a batch that marks skinning as off.
     */
    public static ModelBatch prepareDisabled(ShaderUniforms uniforms) {
        setRenderFlag(uniforms, 0);
        return new ModelBatch(false);
    }


    /**
     * Binds joint attributes, the bind matrix and the joint matrices for a skinned model, then
     * sets the render flag. The returned DrawBatch holds the attribute locations that
     * releaseSkeleton disables.
     */
    public static DrawBatch bindSkinnedModel(SkinnedModelRenderer model,
                                             ShaderUniforms uniforms,
                                             ShaderProgram program,
                                             int textureUnit) {
        resetCaches();
        boolean disabled = model.isSkinningDisabled();
        boolean hasSkinning = false;
        int jointAttr = -1;
        int weightAttr = -1;
        // When skinning is forced, joint data is uploaded even if skinning is disabled. The flag
        // still ends up 0 in that case.
        if (!disabled || model.isSkinningForced()) {
            if (uniforms.bindMatrixUniform >= 0) {
                // A missing bind matrix falls back to identity, so the uniform never keeps the
                // previous model's matrix.
                if (model.getVertex().getBindMatrix() != null) {
                    GlFacade.uniformMatrix4fv(uniforms.bindMatrixUniform, 1, false, model.getVertex().getBindMatrix(), 0);
                } else {
                    GlFacade.uniformMatrix4fv(uniforms.bindMatrixUniform, 1, false, Matrix4.identity(), 0);
                }
            }
            jointAttr = uniforms.jointIndexAttribute;
            if (uniforms.jointIndexAttribute >= 0 && model.getVertex().getJoints() != null) {
                NativeFloatBuffer buffer = model.getVertex().getJoints();
                GlFacade.enableVertexAttribArray(uniforms.jointIndexAttribute);
                // Skinning starts out true only if the index buffer attached. The weight step
                // below can only clear it.
                hasSkinning = buffer.attachToAttribute(uniforms.jointIndexAttribute, 3, 3);
                if (!hasSkinning) {
                    GlFacade.disableVertexAttribArray(uniforms.jointIndexAttribute);
                    jointAttr = -1;
                }
            }
            // Skinning needs both index and weight buffers. If weights are missing or fail to
            // attach, the flag goes to 0.
            if (uniforms.jointWeightAttribute >= 0 && model.getVertex().getWeights() != null) {
                NativeFloatBuffer buffer = model.getVertex().getWeights();
                weightAttr = uniforms.jointWeightAttribute;
                GlFacade.enableVertexAttribArray(uniforms.jointWeightAttribute);
                if (!buffer.attachToAttribute(uniforms.jointWeightAttribute, 3, 3)) {
                    GlFacade.disableVertexAttribArray(uniforms.jointWeightAttribute);
                    weightAttr = -1;
                    hasSkinning = false;
                }
            } else {
                weightAttr = uniforms.jointWeightAttribute;
                hasSkinning = false;
            }
            if (uniforms.jointCountUniform >= 0) {
                GlFacade.uniform1f(uniforms.jointCountUniform, model.jointQuantity);
            }
            IndexedValues[] data = model.jointMatrices;
            // Null entries, negative indices and entries with null values are skipped without
            // stopping the loop.
            if (data != null && data.length > 0) {
                for (int i = 0; i < data.length; i++) {
                    IndexedValues entry = data[i];
                    if (entry == null || entry.index < 0 || entry.values == null) {
                        continue;
                    }
                    // The first index at or beyond the GPU joint limit ends the loop. Matrices
                    // uploaded before it stay set, but the model is drawn unskinned.
                    if (entry.index >= GpuCaps.getMaxJoints()) {
                        System.out.println("Trying to render more than supported bones");
                        hasSkinning = false;
                        break;
                    }
                    // The uniform location is looked up by element name for every joint on every
                    // call.
                    int location = GlFacade.getUniformLocation(program.getProgram(), "u_joints[" + entry.index + "]");
                    if (location >= 0) {
                        GlFacade.uniformMatrix4fv(location, 1, false, entry.values, 0);
                    }
                }
            }
            // The flag is 1 only when both attributes attached, no joint passed the limit and
            // skinning is not disabled.
            if (hasSkinning && !model.isSkinningDisabled()) {
                setRenderFlag(uniforms, 1);
            } else {
                setRenderFlag(uniforms, 0);
            }
        } else {
            setRenderFlag(uniforms, 0);
        }
        return new DrawBatch(hasSkinning, weightAttr, jointAttr, textureUnit);
    }


    /**
     * Same binding as bindSkinnedModel, but driven by a Skeleton. There is no disabled or forced
     * check and no joint limit check, and every bone's matrix is uploaded.
     */
    public static DrawBatch bindSkeleton(Skeleton model,
                                         ShaderUniforms uniforms,
                                         ShaderProgram program,
                                         int textureUnit) {
        resetCaches();
        boolean hasSkinning = false;
        int jointAttr = uniforms.jointIndexAttribute;
        int weightAttr = -1;
        if (uniforms.bindMatrixUniform >= 0) {
            if (model.getMesh().getBindMatrix() != null) {
                GlFacade.uniformMatrix4fv(uniforms.bindMatrixUniform, 1, false, model.getMesh().getBindMatrix(), 0);
            } else {
                GlFacade.uniformMatrix4fv(uniforms.bindMatrixUniform, 1, false, Matrix4.identity(), 0);
            }
        }
        if (uniforms.jointIndexAttribute >= 0 && model.getMesh().getJoints() != null) {
            NativeFloatBuffer buffer = model.getMesh().getJoints();
            GlFacade.enableVertexAttribArray(uniforms.jointIndexAttribute);
            hasSkinning = buffer.attachToAttribute(uniforms.jointIndexAttribute, 3, 3);
            if (!hasSkinning) {
                GlFacade.disableVertexAttribArray(uniforms.jointIndexAttribute);
                jointAttr = -1;
            }
        }
        if (uniforms.jointWeightAttribute >= 0 && model.getMesh().getWeights() != null) {
            NativeFloatBuffer buffer = model.getMesh().getWeights();
            weightAttr = uniforms.jointWeightAttribute;
            GlFacade.enableVertexAttribArray(uniforms.jointWeightAttribute);
            if (!buffer.attachToAttribute(uniforms.jointWeightAttribute, 3, 3)) {
                GlFacade.disableVertexAttribArray(uniforms.jointWeightAttribute);
                weightAttr = -1;
                hasSkinning = false;
            }
        } else {
            weightAttr = uniforms.jointWeightAttribute;
            hasSkinning = false;
        }
        if (uniforms.jointCountUniform >= 0) {
            // The joint count is the bone count, sent as a float.
            GlFacade.uniform1f(uniforms.jointCountUniform, model.getBoneCount());
        }
        for (int i = 0; i < model.getBoneCount(); i++) {
            Bone entry = model.getBone(i);
            int location = GlFacade.getUniformLocation(program.getProgram(), "u_joints[" + entry.getIndex() + "]");
            if (location >= 0) {
                GlFacade.uniformMatrix4fv(location, 1, false, entry.getMatrix(), 0);
            }
        }
        if (hasSkinning) {
            setRenderFlag(uniforms, 1);
        } else {
            setRenderFlag(uniforms, 0);
        }
        return new DrawBatch(hasSkinning, weightAttr, jointAttr, textureUnit);
    }


    /**
     * Binds every vertex attribute, with position and tangent included.
     */
    public static BatchState bindVertex(Vertex vertex, ShaderUniforms uniforms) {
        return bindVertexAttributes(vertex, uniforms, false, false);
    }


    /**
     * An attribute is enabled only when the shader has its location and the buffer has more than
     * one element. Any attribute left off is -1 in the returned state, and releaseVertexAttributes
     * relies on that to skip it.
     */
    public static BatchState bindVertexAttributes(Vertex vertex,
                                                  ShaderUniforms uniforms,
                                                  boolean ignorePosition,
                                                  boolean ignoreTangent) {
        resetCaches();
        int positionAttr = uniforms.positionAttribute;
        int tangentAttr = uniforms.tangentAttribute;
        int textureAttr = uniforms.texCoordAttribute;
        int colorAttr = uniforms.colorAttribute;
        int boneAttr = uniforms.boneAttribute;
        int normalAttr = uniforms.normalAttribute;

        if (!ignorePosition) {
            if (uniforms.positionAttribute >= 0) {
                NativeFloatBuffer buffer = vertex.getVertices();
                // The test needs more than 3 floats, so a buffer holding exactly one vertex is
                // treated as absent.
                if (buffer != null && buffer.size() > 3) {
                    // The counter adds floats divided by 3, so 36 position floats count as 12
                    // vertices.
                    Renderer.FrameStats.vertexCount += buffer.size() / 3;
                    GlFacade.enableVertexAttribArray(uniforms.positionAttribute);
                    if (!buffer.attachToAttribute(uniforms.positionAttribute, 3, 3)) {
                        GlFacade.disableVertexAttribArray(uniforms.positionAttribute);
                        positionAttr = -1;
                    }
                } else {
                    positionAttr = -1;
                }
            }
        } else {
            positionAttr = -1;
        }
        if (!ignoreTangent) {
            if (uniforms.tangentAttribute >= 0) {
                NativeFloatBuffer buffer = vertex.getTangents();
                if (buffer != null && buffer.size() > 3) {
                    GlFacade.enableVertexAttribArray(uniforms.tangentAttribute);
                    if (!buffer.attachToAttribute(uniforms.tangentAttribute, 3, 3)) {
                        GlFacade.disableVertexAttribArray(uniforms.tangentAttribute);
                        tangentAttr = -1;
                    }
                } else {
                    tangentAttr = -1;
                }
            }
        } else {
            tangentAttr = -1;
        }
        if (uniforms.texCoordAttribute >= 0) {
            NativeFloatBuffer buffer = vertex.getUVs();
            // Texture coordinates have two components, so the threshold here is 2 rather than 3.
            if (buffer != null && buffer.size() > 2) {
                GlFacade.enableVertexAttribArray(uniforms.texCoordAttribute);
                if (!buffer.attachToAttribute(uniforms.texCoordAttribute, 2, 2)) {
                    GlFacade.disableVertexAttribArray(uniforms.texCoordAttribute);
                    textureAttr = -1;
                }
            } else {
                textureAttr = -1;
            }
        }
        if (uniforms.colorAttribute >= 0) {
            NativeFloatBuffer buffer = vertex.getColors();
            if (buffer != null && buffer.size() > 3) {
                GlFacade.enableVertexAttribArray(uniforms.colorAttribute);
                if (!buffer.attachToAttribute(uniforms.colorAttribute, 3, 3)) {
                    GlFacade.disableVertexAttribArray(uniforms.colorAttribute);
                    colorAttr = -1;
                }
            } else {
                colorAttr = -1;
            }
        }
        if (uniforms.boneAttribute >= 0) {
            NativeFloatBuffer buffer = vertex.getJoints();
            if (buffer != null && buffer.size() > 3) {
                GlFacade.enableVertexAttribArray(uniforms.boneAttribute);
                if (!buffer.attachToAttribute(uniforms.boneAttribute, 3, 3)) {
                    GlFacade.disableVertexAttribArray(uniforms.boneAttribute);
                    boneAttr = -1;
                }
            } else {
                boneAttr = -1;
            }
        }
        if (uniforms.normalAttribute >= 0) {
            NativeFloatBuffer buffer = vertex.getNormals();
            if (buffer != null && buffer.size() > 3) {
                GlFacade.enableVertexAttribArray(uniforms.normalAttribute);
                if (!buffer.attachToAttribute(uniforms.normalAttribute, 3, 3)) {
                    GlFacade.disableVertexAttribArray(uniforms.normalAttribute);
                    normalAttr = -1;
                }
            } else {
                normalAttr = -1;
            }
        }
        return new BatchState(positionAttr, textureAttr, tangentAttr, colorAttr, boneAttr, normalAttr);
    }


    /**
     * Binds the framebuffer with the three values of the shared default state.
     */
    public static void applyClearColor(Framebuffer framebuffer) {
        framebuffer.bind(getDefaultState().first, getDefaultState().second, getDefaultState().third);
    }


    public static void applyClearColorScaled(Framebuffer framebuffer, float scale) {
        framebuffer.bind(getDefaultState().first, getDefaultState().second, (int) (getDefaultState().third * scale));
    }


    /**
     * Uploads the matrices unconditionally and refreshes the cached forward matrices. This keeps
     * the cache comparisons in applyCameraUniforms valid after a skybox pass.
     */
    public static void applyShadowMatrices(float[] viewMatrix,
                                           float[] inverseViewMatrix,
                                           float[] projectionMatrix,
                                           float[] inverseProjectionMatrix,
                                           ShaderUniforms uniforms,
                                           ShaderParams cache) {
        if (uniforms.projectionUniform >= 0 || uniforms.inverseProjectionUniform >= 0) {
            if (uniforms.projectionUniform >= 0) {
                GlFacade.uniformMatrix4fv(uniforms.projectionUniform, 1, false, projectionMatrix, 0);
                MatrixUtil.copy(projectionMatrix, cache.cachedProjection);
            }
            if (uniforms.inverseProjectionUniform >= 0) {
                GlFacade.uniformMatrix4fv(uniforms.inverseProjectionUniform, 1, false, inverseProjectionMatrix, 0);
            }
        }
        if (uniforms.viewUniform >= 0 || uniforms.inverseViewUniform >= 0) {
            if (uniforms.viewUniform >= 0) {
                GlFacade.uniformMatrix4fv(uniforms.viewUniform, 1, false, viewMatrix, 0);
                MatrixUtil.copy(viewMatrix, cache.cachedView);
            }
            if (uniforms.inverseViewUniform >= 0) {
                GlFacade.uniformMatrix4fv(uniforms.inverseViewUniform, 1, false, inverseViewMatrix, 0);
            }
        }
    }


    /**
     * Uploads tonemap, exposure, ambient, gamma, camera matrices, position, clear color, scale and
     * fog uniforms for one draw. Each uniform is written only if the shader has it.
     */
    public static int applyCameraUniforms(float[] viewMatrix,
                                          float[] inverseViewMatrix,
                                          float[] projectionMatrix,
                                          float[] inverseProjectionMatrix,
                                          Camera camera,
                                          Vector3 cameraPosition,
                                          ShaderProgram program,
                                          Material material,
                                          ShaderUniforms uniforms,
                                          ShaderParams cache,
                                          float scaleX,
                                          float scaleY,
                                          int textureUnit,
                                          float radius) {
        LigthSettings light = EngineState.currentWorld.getLightSettings();
        // ACES parameters are written only in ACES mode. In any other mode the program keeps
        // whatever values it held before.
        if (light.tonemapV2 == LigthSettings.TonemapMode.ACES) {
            if (uniforms.acesSlope.isPresent(program)) {
                GlFacade.uniform1f(uniforms.acesSlope.getLocation(), light.slope);
            }
            if (uniforms.acesToe.isPresent(program)) {
                GlFacade.uniform1f(uniforms.acesToe.getLocation(), light.toe);
            }
            if (uniforms.acesShoulder.isPresent(program)) {
                GlFacade.uniform1f(uniforms.acesShoulder.getLocation(), light.shoulder);
            }
            if (uniforms.acesBlackClip.isPresent(program)) {
                GlFacade.uniform1f(uniforms.acesBlackClip.getLocation(), light.blackClip);
            }
            if (uniforms.acesWhiteClip.isPresent(program)) {
                GlFacade.uniform1f(uniforms.acesWhiteClip.getLocation(), light.whiteClip);
            }
        }

        // These checks run after the tonemap uploads, so a null matrix throws after those uniforms
        // are already written.
        Objects.requireNonNull(viewMatrix, "viewMatrix can't be null");
        Objects.requireNonNull(inverseViewMatrix, "iViewMatrix can't be null");
        Objects.requireNonNull(projectionMatrix, "frustumMatrix can't be null");
        Objects.requireNonNull(inverseProjectionMatrix, "iFrustumMatrix can't be null");
        if (uniforms.radiusUniform >= 0) {
            GlFacade.uniform1f(uniforms.radiusUniform, radius);
        }

        if (uniforms.exposureLocation >= 0) {
            // Exposure is clamped at zero: a camera exposure of 2 with a light exposure of -0.5
            // gives -1, which uploads as 0.
            GlFacade.uniform1f(uniforms.exposureLocation, MathUtil.max(ZERO_OFFSET, camera.getExposure() * light.getExposure()));
        }
        // The camera's ambient color takes precedence over the light settings. If both are null,
        // the uniform is left unchanged.
        if (uniforms.ambientColorUniform >= 0) {
            ColorINT color = camera.getAmbientColor();
            if (color == null) color = light.getAmbientColor();
            if (color != null) {
                // Each channel is multiplied by alpha, so red 0.8 with alpha 0.5 uploads as 0.4.
                float alpha = color.getAlphaFloat();
                GlFacade.uniform3f(uniforms.ambientColorUniform,
                        color.getRedFloat() * alpha,
                        color.getGreenFloat() * alpha,
                        color.getBlueFloat() * alpha);
            }
        }
        if (uniforms.gammaLocation >= 0) {
            GlFacade.uniform1f(uniforms.gammaLocation, camera.getGamma() * light.getGamma());
        }
        // matrices are only uploaded when they differ from the cached copy
        if (uniforms.projectionUniform >= 0 || uniforms.inverseProjectionUniform >= 0) {
            // The inverse matrix is uploaded only when the forward matrix differs from the cache.
            // The cache is refreshed only when the forward uniform exists, so a program with only
            // the inverse uniform re-uploads it on every call.
            if (!MatrixUtil.matches(cache.cachedProjection, projectionMatrix)) {
                if (uniforms.projectionUniform >= 0) {
                    GlFacade.uniformMatrix4fv(uniforms.projectionUniform, 1, false, projectionMatrix, 0);
                    MatrixUtil.copy(projectionMatrix, cache.cachedProjection);
                }
                if (uniforms.inverseProjectionUniform >= 0) {
                    GlFacade.uniformMatrix4fv(uniforms.inverseProjectionUniform, 1, false, inverseProjectionMatrix, 0);
                }
            }
        }
        if (uniforms.viewUniform >= 0 || uniforms.inverseViewUniform >= 0) {
            if (!MatrixUtil.matches(cache.cachedView, viewMatrix)) {
                if (uniforms.viewUniform >= 0) {
                    GlFacade.uniformMatrix4fv(uniforms.viewUniform, 1, false, viewMatrix, 0);
                    MatrixUtil.copy(viewMatrix, cache.cachedView);
                }
                if (uniforms.inverseViewUniform >= 0) {
                    GlFacade.uniformMatrix4fv(uniforms.inverseViewUniform, 1, false, inverseViewMatrix, 0);
                }
            }
        }
        if (uniforms.cameraPositionLocation >= 0) {
            GlFacade.uniform3f(uniforms.cameraPositionLocation, cameraPosition.getX(), cameraPosition.getY(), cameraPosition.getZ());
        }
        if (uniforms.clearColorUniform >= 0) {
            ColorINT clearColor = camera.getClearColor();
            if (clearColor == null) clearColor = light.getClearColor();
            if (clearColor != null) {
                GlFacade.uniform4f(uniforms.clearColorUniform,
                        clearColor.getRedFloat(),
                        clearColor.getGreenFloat(),
                        clearColor.getBlueFloat(),
                        clearColor.getAlphaFloat());
            }
        }
        if (uniforms.scaleUniform >= 0) {
            GlFacade.uniform2f(uniforms.scaleUniform, scaleX, scaleY);
        }
        // Fog is written only when the shader has both the color and range uniforms. With fog off,
        // the color is set to transparent black and the range is left as it was.
        if (uniforms.fogColorLocation >= 0) {
            if (camera.isFogEnabled()) {
                if (uniforms.fogRangeLocation >= 0) {
                    ColorINT fogColor = light.fogColor;
                    GlFacade.uniform4f(uniforms.fogColorLocation,
                            fogColor.getRedFloat(),
                            fogColor.getGreenFloat(),
                            fogColor.getBlueFloat(),
                            fogColor.getAlphaFloat());

                    float fogStart = light.getFogStart();
                    float fogEnd = light.getFogEnd();
                    if (uniforms.fogRangeLocation >= 0) {
                        GlFacade.uniform2f(uniforms.fogRangeLocation, fogStart, fogEnd);
                    }
                }
            } else {
                GlFacade.uniform4f(uniforms.fogColorLocation, 0, 0, 0, 0);
            }
        }
        // the texture unit is returned unchanged
        return textureUnit;
    }


    public static void applyDefaults(int width, int height, int resolutionPercent) {
        batch.set(width, height, resolutionPercent);
    }


    public static void setRenderFlag(ShaderUniforms uniforms, int flag) {
        int location = uniforms.renderFlagUniform;
        if (location >= 0) {
            GlFacade.uniform1f(location, flag);
        }
    }


    /**
     * Returns the next free unit so that texture binds can be chained. A null texture throws
     * before any GL state changes.
     */
    public static int bindTextureUnit(int textureUnit, Texture2 texture, int uniformLocation) {
        if (texture == null) {
            throw new RuntimeException("the texture can't be null");
        }
        GlFacade.uniform1i(uniformLocation, textureUnit);
        GlFacade.activeTexture(GLES20.GL_TEXTURE0 + textureUnit);
        texture.bind();
        return textureUnit + 1;
    }


    public static BatchState bindVertexPass(ShaderUniforms instance, Vertex mesh) {
        return bindVertex(mesh, instance);
    }


    public static Framebuffer createRenderTarget(int width, int height, int resolutionPercent) {
        return createFramebuffer(width, height, resolutionPercent, 1, true);
    }


    public static Framebuffer createRenderTargetWithSamples(int width, int height, int resolutionPercent, int colorCount) {
        return createFramebuffer(width, height, resolutionPercent, colorCount, true);
    }


    /**
     * The new target is cleared to transparent black once, marked as cleared, and unbound before
     * it is returned.
     */
    public static Framebuffer createFramebuffer(int width, int height, int resolutionPercent, int colorCount, boolean depth) {
        Framebuffer framebuffer = new Framebuffer(width, height, resolutionPercent, colorCount, depth);
        framebuffer.bind(width, height, resolutionPercent);
        GlFacade.clearColor(0, 0, 0, 0);
        GlFacade.clear(depth ? GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT : GL_COLOR_BUFFER_BIT);
        framebuffer.cleared = true;
        framebuffer.unbind(screenWidth, screenHeight);
        return framebuffer;
    }


    /**
     * Only locations that are 0 or higher are disabled, because -1 marks an attribute that was
     * never enabled.
     */
    public static void releasePass(ModelBatch handle) {
        if (handle.weightAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.weightAttribute);
        }
        if (handle.boneAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.boneAttribute);
        }
        if (handle.jointAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.jointAttribute);
        }
    }


    public static void releaseSkeleton(DrawBatch handle) {
        if (handle.weightAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.weightAttribute);
        }
        if (handle.jointAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.jointAttribute);
        }
    }


    public static void releaseVertexAttributes(BatchState handle) {
        if (handle.positionAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.positionAttribute);
        }
        if (handle.texCoordAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.texCoordAttribute);
        }
        if (handle.tangentAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.tangentAttribute);
        }
        if (handle.colorAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.colorAttribute);
        }
        if (handle.boneAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.boneAttribute);
        }
        if (handle.normalAttribute >= 0) {
            GlFacade.disableVertexAttribArray(handle.normalAttribute);
        }
    }






    public static void readContext() {
        World _world = context.world;
        Camera _camera = context.camera;
        Vector3 _cameraPosition = context.cameraPosition;
        float[] _viewMatrix = context.viewMatrix;
        float[] _projectionMatrix = context.projectionMatrix;
        float[] _normalMatrix = context.normalMatrix;
        float[] _worldMatrix = context.worldMatrix;
        List<Renderable> _renderables = context.renderables;
        List<GizmoElement> _gizmos = context.gizmos;
    }


    public static void renderParticles() {
        var _world = context.world;
        var _camera = context.camera;
        var _cameraPosition = context.cameraPosition;
        var _viewMatrix = context.viewMatrix;
        var _projectionMatrix = context.projectionMatrix;
        var _normalMatrix = context.normalMatrix;
        var _worldMatrix = context.worldMatrix;
        var _renderables = context.renderables;
        var _terrains = context.terrains;
        var _gizmos = context.gizmos;

        // The sample is null whenever the script bridge is disabled, yet it is still passed to
        // apply once the draw finishes.
        ProfilerSample sample =
                ScriptBridge.isEnabled()
                        ? ScriptBridge.find("Particles")
                        : null;
        ParticleRenderer.render(_camera, _normalMatrix, _viewMatrix);
        ScriptBridge.apply(sample);
    }


    public static void renderSkybox() {

        var _world = context.world;
        var _camera = context.camera;
        var _cameraPosition = context.cameraPosition;
        var _viewMatrix = context.viewMatrix;
        var _projectionMatrix = context.projectionMatrix;
        var _normalMatrix = context.normalMatrix;
        var _worldMatrix = context.worldMatrix;
        var _renderables = context.renderables;
        var _terrains = context.terrains;
        var _gizmos = context.gizmos;


        // EngineState.current must be set before this pass runs, and the camera in the shared
        // context must be non-null.
        LigthSettings settings =
                EngineState.currentWorld.getLightSettings();

        ProfilerSample sample =
                ScriptBridge.isEnabled()
                        ? ScriptBridge.find("Skybox")
                        : null;
        // Only one of the two skybox renderers draws; the other one is told to skip this frame.
        if (_camera.getClearMode() == Camera.ClearMode.Skybox) {

            if (settings.skyboxType == LigthSettings.SkyboxType.Atmospheric) {
                // The settings texture is cleared only on the atmospheric path, and before the
                // atmospheric renderer draws.
                settings.clearTexture();
                atmosphereRenderer.renderSkybox(
                        _camera,
                        _viewMatrix,
                        _projectionMatrix,
                        _normalMatrix,
                        _worldMatrix,
                        activeLights,
                        MaterialManager.getRenderables(),
                        _world);
                lightCache.onShow();

            } else {
                lightCache.renderSkybox(
                        _camera,
                        _viewMatrix,
                        _projectionMatrix,
                        _normalMatrix,
                        _worldMatrix,
                        activeLights,
                        MaterialManager.getRenderables(),
                        _world);
                atmosphereRenderer.onShow();
            }
        } else {
            // The else below covers only the lightCache.onShow() call; atmosphereRenderer.onShow()
            // runs for every non-Skybox clear mode, SolidColor included.
            if(_camera.getClearMode() == Camera.ClearMode.SolidColor) {
                lightCache.renderSkybox(
                        _camera,
                        _viewMatrix,
                        _projectionMatrix,
                        _normalMatrix,
                        _worldMatrix,
                        activeLights,
                        MaterialManager.getRenderables(),
                        _world);
            }else
            lightCache.onShow();
            atmosphereRenderer.onShow();
        }
        ScriptBridge.apply(sample);
    }


    /**
     * Draws every HPOP the camera accepts, one material at a time: the shader for a material is
     * set up once, then every chunk group using that material is drawn. All inputs come from the
     * static context, so it must be filled before calling. Per-pass locals other than those read
     * below are not used here.
     */
    public static void renderHpops() {
        RenderContext ctx = context;
        World world = ctx.world;
        Camera camera = ctx.camera;
        Vector3 eyePosition = ctx.cameraPosition;
        float[] viewMatrix = ctx.viewMatrix;
        float[] inverseViewMatrix = ctx.projectionMatrix;
        float[] projectionMatrix = ctx.normalMatrix;
        float[] inverseProjectionMatrix = ctx.worldMatrix;
        List<Renderable> models = ctx.renderables;
        List<HPOPV2> hpops = ctx.hpopModels;
        List<STerrain> terrains = ctx.terrains;
        List<GizmoElement> gizmos = ctx.gizmos;
        // Profiling is only looked up when the script bridge is enabled; otherwise apply at the
        // end receives null.
        ProfilerSample sample = ScriptBridge.isEnabled()
                ? ScriptBridge.find("Dynamic hpop")
                : null;

        for (int i = 0; i < hpops.size(); i++) {
            HPOPV2 hpop = hpops.get(i);
            if (camera.shouldRender(hpop)) {
                // HPOPs without regions are skipped before any per-material shader setup is done.
                if (hpop.getRegionCount() <= 0) continue;
                List<MaterialGroup> matInfoList = hpop.getMaterialGroups();
                for (int f = 0; f < matInfoList.size(); f++) {
                    MaterialGroup matInfo = matInfoList.get(f);
                    Material material = matInfo.getMaterial();
                    MaterialBinding binding = material.binding;
                    // Bindings that are not ready or whose binder has failed are skipped silently;
                    // only a missing binding is logged.
                    if (binding != null) {
                        if (binding.isReady()) {
                            ShaderBinder sb = binding.getBinder();
                            // This check sits outside the try, so a null binder throws out of the
                            // whole pass and the profiler sample is never applied.
                            Objects.requireNonNull(sb, "Shader binder can't be null");
                            if (!sb.hasFailed()) {
                                RenderShader shader = binding.shader;
                                if (shader.compile()) {
                                    try {
                                        ShaderProgram program = shader.getProgram();
                                        ShaderUniforms shaderUniforms = shader.getAttributeSet();
                                        ShaderParams shaderParams = shader.getUniformSet();
                                        float near = camera.getNearPlane();
                                        float far = camera.getFarPlane();
                                        // The returned texture unit is where applyPass starts binding.
                                        int textureUnit = applyCameraUniforms(viewMatrix, inverseViewMatrix, projectionMatrix, inverseProjectionMatrix, camera, eyePosition, program, material, shaderUniforms, shaderParams, near, far, 0, ZERO_OFFSET);
                                        materialPass.applyPass(material, sb, program, textureUnit, shaderUniforms, camera);
                                        for (int r = 0; r < hpop.getRegionCount(); r++) {
                                            Region region = hpop.getRegion(r);
                                            // Skip regions beyond the configured render distance.
                                            if (hpop.enableMaxRenderDistance) {
                                                float maxRenderDistance = hpop.maxRenderDistance;
                                                Vector3 v = camera.getPosition();
                                                // Squared distances avoid a square root: with
                                                // maxRenderDistance 100 the limit is 10000, so a
                                                // region centre 120 away (14400) is skipped and one
                                                // exactly 100 away is drawn.
                                                float distance = region.getRegionCenter().distanceSquared(v);
                                                if (distance > maxRenderDistance * maxRenderDistance)
                                                    continue;
                                            }
                                            for (int c = 0; c < region.getChunkCount(); c++) {
                                                Chunk chunk = region.getChunk(c);
                                                // Every chunk of an in-range region is marked, once
                                                // per material, even if none of its groups use this
                                                // material or are visible.
                                                chunk.setPendingUpdate(true);
                                                for (int g = 0; g < chunk.getGroupCount(); g++) {
                                                    InstanceGroup group = chunk.getGroup(g);
                                                    // Groups match by Material instance identity, not by
                                                    // equals.
                                                    if (group.source == material) {
                                                        Vertex vertex = group.getBatch().getBuffer();
                                                        // Groups without vertex data are skipped and not
                                                        // counted as draw calls.
                                                        if (vertex != null && vertex.getVertices() != null) {
                                                            if (camera.isVertexVisible(vertex)) {
                                                                // Counted once per visible group, before binding.
                                                                Renderer.FrameStats.drawCalls++;
                                                                BatchState vao = bindVertex(vertex, shaderUniforms);
                                                                ModelBatch batch = prepareDisabled(shaderUniforms);
                                                                if (hpop.dualFaceRenderer)
                                                                    GlFacade.disable(GLES20.GL_CULL_FACE);
                                                                drawVertexWithMatrix(shaderUniforms, vertex, Matrix4.identity());
                                                                if (hpop.dualFaceRenderer)
                                                                    GlFacade.enable(GLES20.GL_CULL_FACE);
                                                                // Only what was actually acquired is released; a
                                                                // null result means there is nothing to undo.
                                                                if (vao != null) releaseVertexAttributes(vao);
                                                                if (batch != null) releasePass(batch);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                    } catch (Exception | Error e) {
                                        // Any failure, including Errors, is logged and the loop
                                        // moves on to the next material.
                                        e.printStackTrace();
                                    }
                                    // Runs after the try, so the shader's render is finished even
                                    // when drawing threw.
                                    shader.finishRender();
                                } else {
                                    System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
                                }
                            }
                        }
                    } else {
                        System.out.println("Material shader is not present! 2404");
                    }
                }
            }
        }
        ScriptBridge.apply(sample);
    }


    public static final Vector4f scratchVector = new Vector4f();

    public static final FrameState frameState = new FrameState();


    /**
     * Draws the transparent runtime-shader materials, then each item in transparentDraws once,
     * lit by up to GpuCaps.getMaxLights() lights from activeLights. context.camera,
     * cameraPosition, the matrices and renderables must be set before the call, because none of
     * them is null-checked.
     */
    public static void renderScene2(){
        final Vector3 cameraPos = context.cameraPosition;
        final Camera cam = context.camera;

        final float near = cam.getNearPlane();
        final float far  = cam.getFarPlane();

        // The sample is null when scripting is off, and it is passed to ScriptBridge.apply as it
        // is at the end.
        final ProfilerSample renderTransparentPass = ScriptBridge.isEnabled()
                ? ScriptBridge.find("Transparent")
                : null;

        for (int i = 0; i < context.renderables.size(); i++) {
            final Renderable r = context.renderables.get(i);
            if(r == null)continue;
            final Material m = r.getMaterial();
            if(m == null)continue;
            if(m.materialShader != null) {
                // Runtime-shader materials are drawn here only when the shader draws in the
                // transparent renderer, has no load error and the feature gate is on (renderGeometry
                // draws the others). Otherwise they are skipped and never take the bound-shader path
                // below.
                if(m.materialShader.errorMessage == null && m.materialShader.isTransparent() && FeatureGate.isFeatureEnabled()){

                    List<RenderableVertex> renderableVertexList = new ArrayList<>();
                    int vcount = m.getEntryCount();
                    for(int j = 0; j < vcount; j++){
                        RenderEntry renderEntry = m.getEntry(j);
                        if(renderEntry == null)continue;
                        Vertex vertex = renderEntry.vertex;
                        // Each entry's vertex joins the list before the renderer check, so entries
                        // with no renderers still reach render2 with no objects.
                        final RenderableVertex renderableVertex = new RenderableVertex();
                        renderableVertex.setVertex(vertex.toJAVARuntime());
                        renderableVertexList.add(renderableVertex);
                        if(renderEntry.getModelRenderers().isEmpty())continue;
                        int renderCount = renderEntry.getModelRenderers().size();
                        for(int k = 0; k < renderCount; k++){
                            ModelRenderer renderer = renderEntry.getModelRenderers().get(k);
                            if(renderer == null)continue;
                            if(!renderer.renderable || !cam.acceptsModel(renderer))continue;

                            // A renderer that has a LOD replacement for this camera and position
                            // is left out.
                            if (renderer.selectLodLevel(cam, cameraPos) != null) {
                                continue;
                            }
                            // Objects outside the frustum are still passed on, with visible set to
                            // false. A flagged renderer always counts as visible.
                            boolean visible = renderer.flagged || cam.isVertexVisible(vertex, renderer.getRenderMatrix());
                            float[] renderMatrix = renderer.getRenderMatrix();
                            RenderableObject renderableObject = new RenderableObject(renderer.getRuntimeComponent(), renderMatrix, visible);
                            renderableVertex.addObject(renderableObject);
                        }
                    }
                    // Runtime shaders receive runtimeLights, not the activeLights that the
                    // transparent loop uses.
                    m.materialShader.render2(cam, renderableVertexList, runtimeLights);
                }
            }
            else {

                MaterialBinding materialBinding = m.binding;

                if (materialBinding != null) {
                    if (materialBinding.isReady()) {
                        ShaderBinder binder = materialBinding.getBinder();
                        // A binding that reports a shader must also have a binder. A null binder
                        // throws NullPointerException and ends the whole pass.
                        Objects.requireNonNull(binder, "Shader binder can't be null");

                        // Only non-hidden, transparent materials go to renderMaterial here. Opaque
                        // materials are not drawn by this pass.
                        if (!binder.isHidden() && binder.isTransparent()) {
                            // ALWAYS_VISIBLE accepts every model and skinned renderer, so this
                            // call does no filter culling.
                            renderMaterial(m, cam, ALWAYS_VISIBLE, itemSink);
                        }
                    }
                }
            }
        }
        final List<TransparentDraw> draws = transparentDraws;
        final ShaderPass pass = materialPass;
        if (!draws.isEmpty()) {
            Collections.sort(draws, (a, b) -> compareDepthDescending(a, b));
        }

        // The list is walked from its end, so items are drawn in the reverse of the order
        // compareDepthDescending sorts them into.
        for (int i = draws.size() - 1; i >= 0; i--) {
            final TransparentDraw item = draws.get(i);
            // Each item binds its textures from unit 0.
            int tex = 0;
            final Material material = item.material;
            // Queued items are used without null checks on the binding, the binder or the shader.
            final MaterialBinding materialBinding = material.binding;
            final ShaderBinder binder = materialBinding.getBinder();
            final RenderShader renderShader = materialBinding.shader;

            // An item whose shader does not compile is skipped: it is not drawn and finishRender
            // is not called.
            if (renderShader.compile()) {
                try {
                    final ShaderProgram shaderProgram = renderShader.getProgram();
                    final ShaderUniforms shaderUniforms = renderShader.getAttributeSet();
                    final ShaderParams shaderParams = renderShader.getUniformSet();

                    // Each helper returns the next free texture unit, and the following step binds
                    // from there.
                    tex = applyCameraUniforms(
                            context.viewMatrix,
                            context.projectionMatrix,
                            context.normalMatrix,
                            context.worldMatrix,
                            cam,
                            cameraPos,
                            shaderProgram,
                            material,
                            shaderUniforms,
                            shaderParams,
                            near,
                            far,
                            tex,
                            ZERO_OFFSET
                    );

                    // applyPass continues from the unit returned above, and its result is where
                    // the shadow maps start.
                    tex = pass.applyPass(material, binder, shaderProgram, tex, shaderUniforms, cam);

                    final SkinnedModelRenderer skinnedRenderer = item.skinnedRenderer;

                    if (skinnedRenderer != null) {
                        // Skinned items are always frustum-tested. Unlike model items, the flagged
                        // field does not skip the test here.
                        if (cam.isVertexVisible(item.vertex, skinnedRenderer.getRenderMatrix())) {
                            if (skinnedRenderer.dualFaceRenderer) {
                                // Dual-face items draw with face culling off. Culling is switched
                                // back on after the draw whatever its state was before, so it is
                                // expected to be on when an item starts.
                                GlFacade.disable(GLES20.GL_CULL_FACE);
                            }

                            // A location below zero means the program has no such uniform, so the
                            // upload is skipped.
                            if (shaderUniforms.modelMatrixLocation >= 0) {
                                GlFacade.uniformMatrix4fv(shaderUniforms.modelMatrixLocation, 1, false, item.matrix, 0);
                            }

                            final NativeIntBuffer indexBuffer = item.vertex.getTriangles();
                            int lightCount = 0;
                            int processedLights = 0;
                            int shadowSamplers = 0;

                            // Lights the camera rejects or cannot see are skipped and take no
                            // light slot.
                            for (int j = 0; j < activeLights.size(); j++) {
                                final Light light = activeLights.get(j);
                                if(!cam.acceptsLight(light) || !cam.isLightInView(light))continue;
                                switch (light.getType()) {
                                    case Sun:
                                        if (shaderUniforms.lightPositions.isElementPresent(shaderProgram, lightCount)) {
                                            // Directional lights have no position, so the position
                                            // uniform carries the negated world direction. The
                                            // direction and params uniforms are uploaded as zeros.
                                            GlFacade.uniform3f(shaderUniforms.lightPositions.getElementLocation(lightCount), -light.getDirection().getX(), -light.getDirection().getY(), -light.getDirection().getZ());
                                        }

                                        if (shaderUniforms.lightDirections.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirections.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f);
                                        }

                                        if (shaderUniforms.lightParams.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                        }

                                        // Shadow uniforms are written only for light slots 0 and
                                        // 1. Slots from 2 up get no shadow values from this loop.
                                        if (lightCount < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (shaderUniforms.shadowMatrices.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.shadowMatrices.getElementLocation(lightCount), 1, false, light.getViewProjectionMatrix(), 0);
                                                }
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    // Blur is divided by 100, so a blur of 50 uploads
                                                    // 0.5. The last component is 1 for a shadow-casting
                                                    // light and 0 in the all-zero params of a
                                                    // non-shadowing one.
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrengths.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrengths.getElementLocation(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMaps.isElementPresent(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    // Without a valid shadow buffer the fallback texture
                                                    // is bound instead. The sampler for this slot
                                                    // therefore always gets a texture and always uses
                                                    // one unit.
                                                    if (light.shadowFramebuffer != null && Texture2.isLoaded(light.shadowFramebuffer.getTexture())) {
                                                        texture = light.shadowFramebuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallback;
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    shadowSamplers++;
                                                    tex++;
                                                }

                                            } else {
                                                // A non-shadowing light still binds the fallback
                                                // texture and uses one unit when the shader samples
                                                // this slot's shadow map.
                                                if (shaderUniforms.shadowMaps.isElementPresent(shaderProgram, lightCount)) {
                                                    bindTextureUnit(tex, DefaultTextures.fallback, shaderUniforms.shadowMaps.getElementLocation(lightCount));
                                                    shadowSamplers++;
                                                    tex++;
                                                }
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;

                                    case Spot:
                                        if (shaderUniforms.lightPositions.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPositions.getElementLocation(lightCount), light.getPosition().getX(), light.getPosition().getY(), light.getPosition().getZ());
                                        }

                                        if (shaderUniforms.lightDirections.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirections.getElementLocation(lightCount), light.getDirection().getX(), light.getDirection().getY(), light.getDirection().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isElementPresent(shaderProgram, lightCount)) {
                                            // The fourth component differs by light type: 0 for
                                            // a sun, QUARTER_OFFSET (0.25) for a spot and 0.5 for
                                            // a point light.
                                            GlFacade.uniform4f(shaderUniforms.lightParams.getElementLocation(lightCount), light.getDistance(), light.getInnerCos(), light.getOuterCos(), QUARTER_OFFSET);
                                        }

                                        if (lightCount < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (shaderUniforms.shadowMatrices.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.shadowMatrices.getElementLocation(lightCount), 1, false, light.getViewProjectionMatrix(), 0);
                                                }
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrengths.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrengths.getElementLocation(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMaps.isElementPresent(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    if (light.shadowFramebuffer != null && Texture2.isLoaded(light.shadowFramebuffer.getTexture())) {
                                                        texture = light.shadowFramebuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallback;
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    shadowSamplers++;
                                                    tex++;
                                                }
                                            } else {
                                                if (shaderUniforms.shadowMaps.isElementPresent(shaderProgram, lightCount)) {
                                                    bindTextureUnit(tex, DefaultTextures.fallback, shaderUniforms.shadowMaps.getElementLocation(lightCount));
                                                    shadowSamplers++;
                                                    tex++;
                                                }
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;
                                    case Point:

                                        if (shaderUniforms.lightPositions.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPositions.getElementLocation(lightCount), light.getPosition().getX(), light.getPosition().getY(), light.getPosition().getZ());
                                        }

                                        if (shaderUniforms.lightDirections.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirections.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f);
                                        }

                                        if (shaderUniforms.lightParams.isElementPresent(shaderProgram, lightCount)) {
                                            // The first component is half the diameter, so a
                                            // diameter of 3 uploads 1.5.
                                            GlFacade.uniform4f(shaderUniforms.lightParams.getElementLocation(lightCount), light.getDiameter() / 2.0f, ZERO_OFFSET, ZERO_OFFSET, 0.5f);
                                        }

                                        if (lightCount < 2) {
                                            if (shaderUniforms.shadowMaps.isElementPresent(shaderProgram, lightCount)) {
                                                bindTextureUnit(tex, DefaultTextures.fallback, shaderUniforms.shadowMaps.getElementLocation(lightCount));
                                                shadowSamplers++;
                                                tex++;
                                            }

                                            if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                            }
                                        }

                                        break;
                                }


                                // Alpha is multiplied by intensity, so alpha 0.5 at intensity 2
                                // uploads 1.0.
                                if (shaderUniforms.lightColors.isElementPresent(shaderProgram, lightCount)) {
                                    GlFacade.uniform4f(
                                            shaderUniforms.lightColors.getElementLocation(lightCount),
                                            light.color.getRedFloat(),
                                            light.color.getGreenFloat(),
                                            light.color.getBlueFloat(),
                                            light.intensity * light.color.getAlphaFloat()
                                    );
                                }

                                processedLights++;
                                lightCount++;

                                // Together with the two checks after this loop, this makes every
                                // item draw exactly once: here when the light limit is reached,
                                // after the loop when fewer lights were accepted, or with no
                                // lights at all. Lights past the limit are never applied to this
                                // item, and zeroing lightCount keeps the next draw from running a
                                // second time.
                                if (lightCount >= GpuCaps.getMaxLights()) {
                                    if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0);
                                    if (item.vertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += item.vertex.getTriangleCount();
                                        // The triangle count is converted to indices, so 100
                                        // triangles draw 300 indices. Without a count the whole
                                        // index buffer is drawn and counted as size / 3 triangles.
                                        indexBuffer.drawElements(GL_TRIANGLES, item.vertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += indexBuffer.size() / 3;
                                        indexBuffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    lightCount = 0;
                                    // Only one full batch of lights is drawn per item.
                                    break;
                                }
                            }

                            // Reached only when the loop ended below the limit. The uniform gets
                            // the number of filled light slots, so three accepted lights upload
                            // 3.0.
                            if (lightCount > 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, lightCount);
                                if (item.vertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += item.vertex.getTriangleCount();
                                    indexBuffer.drawElements(GL_TRIANGLES, item.vertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += indexBuffer.size() / 3;
                                    indexBuffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                                processedLights++;
                            }

                            // When no light was accepted the item is still drawn once, with a
                            // light count of zero, so it stays in the transparent pass.
                            if (processedLights == 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0.0f);
                                if (item.vertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += item.vertex.getTriangleCount();
                                    indexBuffer.drawElements(GL_TRIANGLES, item.vertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += indexBuffer.size() / 3;
                                    indexBuffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                            }

                            // Gives back the texture units taken by shadow maps, so the next item
                            // starts its shadow maps at the same unit. If tex was 4 before the
                            // lights and two shadow maps used units 4 and 5, tex ends at 6 and
                            // returns to 4.
                            tex -= shadowSamplers;

                            if (skinnedRenderer.dualFaceRenderer) {
                                GlFacade.enable(GLES20.GL_CULL_FACE);
                            }
                            resetCaches();
                        }

                    } else {
                        // An item without a skinned renderer carries a model renderer, or none for
                        // an instanced draw, which is tested with its own matrix.
                        final ModelRenderer modelRenderer = item.modelRenderer;
                        boolean inFrustum;
                        // A flagged renderer skips the frustum test and is always drawn.
                        inFrustum =  (modelRenderer != null && modelRenderer.flagged)  || cam.isVertexVisible(item.vertex, modelRenderer != null ? modelRenderer.getRenderMatrix() : item.matrix);

                        if (inFrustum) {
                            // The attribute and batch state set up here are released after the
                            // draw, each only when it is non-null.
                            BatchState lastBatchEnabledVertexAttributes = bindVertex(item.vertex, shaderUniforms);
                            ModelBatch lastModelBatch = prepareDisabled(shaderUniforms);

                            if (item.dualFace) {
                                GlFacade.disable(GLES20.GL_CULL_FACE);
                            }

                            if (shaderUniforms.modelMatrixLocation >= 0) {
                                GlFacade.uniformMatrix4fv(shaderUniforms.modelMatrixLocation, 1, false, item.matrix, 0);
                            }

                            final NativeIntBuffer indexBuffer = item.vertex.getTriangles();
                            int lightCount = 0;
                            int processedLights = 0;
                            int shadowSamplers = 0;

                            for (int j = 0; j < activeLights.size(); j++) {
                                final Light light = activeLights.get(j);
                                if(!cam.acceptsLight(light) || !cam.isLightInView(light))continue;
                                switch (light.getType()) {
                                    case Sun:
                                        if (shaderUniforms.lightPositions.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPositions.getElementLocation(lightCount), -light.getDirection().getX(), -light.getDirection().getY(), -light.getDirection().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                        }

                                        if (lightCount < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (shaderUniforms.shadowMatrices.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.shadowMatrices.getElementLocation(lightCount), 1, false, light.getViewProjectionMatrix(), 0);
                                                }
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrengths.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrengths.getElementLocation(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMaps.isElementPresent(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    if (light.shadowFramebuffer != null && Texture2.isLoaded(light.shadowFramebuffer.getTexture())) {
                                                        texture = light.shadowFramebuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallback;
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    shadowSamplers++;
                                                    tex++;
                                                }
                                            } else {
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;

                                    case Spot:
                                        if (shaderUniforms.lightPositions.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPositions.getElementLocation(lightCount), light.getPosition().getX(), light.getPosition().getY(), light.getPosition().getZ());
                                        }

                                        if (shaderUniforms.lightDirections.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirections.getElementLocation(lightCount), light.getDirection().getX(), light.getDirection().getY(), light.getDirection().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.getElementLocation(lightCount), light.getDistance(), light.getInnerCos(), light.getOuterCos(), QUARTER_OFFSET);
                                        }

                                        if (lightCount < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (shaderUniforms.shadowMatrices.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.shadowMatrices.getElementLocation(lightCount), 1, false, light.getViewProjectionMatrix(), 0);
                                                }
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrengths.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrengths.getElementLocation(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMaps.isElementPresent(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    if (light.shadowFramebuffer != null && Texture2.isLoaded(light.shadowFramebuffer.getTexture())) {
                                                        texture = light.shadowFramebuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallback;
                                                        textureLocation = shaderUniforms.shadowMaps.getElementLocation(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    shadowSamplers++;
                                                    tex++;
                                                }
                                            } else {
                                                if (shaderUniforms.shadowParams.isElementPresent(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.getElementLocation(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;
                                    case Point:

                                        if (shaderUniforms.lightPositions.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPositions.getElementLocation(lightCount), light.getPosition().getX(), light.getPosition().getY(), light.getPosition().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isElementPresent(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.getElementLocation(lightCount), light.getDiameter() / 2.0f, ZERO_OFFSET, ZERO_OFFSET, 0.5f);
                                        }

                                        break;
                                }


                                if (shaderUniforms.lightColors.isElementPresent(shaderProgram, lightCount)) {
                                    GlFacade.uniform4f(
                                            shaderUniforms.lightColors.getElementLocation(lightCount),
                                            light.color.getRedFloat(),
                                            light.color.getGreenFloat(),
                                            light.color.getBlueFloat(),
                                            light.intensity * light.color.getAlphaFloat()
                                    );
                                }

                                processedLights++;
                                lightCount++;

                                // As with the skinned branch, reaching the light limit is the only
                                // draw for this item; the lightCount reset keeps the later draws
                                // from running.
                                if (lightCount >= GpuCaps.getMaxLights()) {
                                    if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0);
                                    if (item.vertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += item.vertex.getTriangleCount();
                                        indexBuffer.drawElements(GL_TRIANGLES, item.vertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += indexBuffer.size() / 3;
                                        indexBuffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    lightCount = 0;
                                    // Only one full batch of lights is drawn per item.
                                    break;
                                }
                            }

                            if (lightCount > 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, lightCount);
                                if (item.vertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += item.vertex.getTriangleCount();
                                    indexBuffer.drawElements(GL_TRIANGLES, item.vertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += indexBuffer.size() / 3;
                                    indexBuffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                                processedLights++;
                            }

                            if (processedLights == 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0.0f);
                                if (item.vertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += item.vertex.getTriangleCount();
                                    indexBuffer.drawElements(GL_TRIANGLES, item.vertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += indexBuffer.size() / 3;
                                    indexBuffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                            }

                            // Gives back this item's shadow-map texture units, as in the skinned
                            // branch.
                            tex -= shadowSamplers;

                            if (item.dualFace) {
                                GlFacade.enable(GLES20.GL_CULL_FACE);
                            }

                            if (lastBatchEnabledVertexAttributes != null) {
                                releaseVertexAttributes(lastBatchEnabledVertexAttributes);
                            }

                            if (lastModelBatch != null) {
                                releasePass(lastModelBatch);
                            }
                            resetCaches();
                        }
                    }
                    // Receives the texture unit count after this item's shadow units were given
                    // back.
                    pass.prepareMaterial(material, binder, shaderProgram, tex, shaderUniforms, cam);
                    GlFacade.useProgram(0);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderShader.finishRender();
            }

        }

        // The queue is emptied every frame, so transparent items must be queued again on each
        // pass.
        draws.clear();
        ScriptBridge.apply(renderTransparentPass);
    }

    public static final Matrix4 matrix = new Matrix4();


    /**
     * Renders every shadow-casting renderer of the given objects into the light's shadow map. Null
     * objects, materials, entries and renderers are skipped.
     */
    public static void renderShadowMap(Light light, Camera camera, List<Renderable> objects) {
        // The shadow framebuffer is created lazily on first use, as a square target with side
        // getShadowResolution(). It is cleared once to transparent black with depth, marked
        // cleared and unbound, so the first shadow render starts from an empty map.
        if (light.shadowFramebuffer == null) {
            light.shadowFramebuffer = new Framebuffer(light.getShadowResolution(), light.getShadowResolution(), 100, 1, true);
            light.shadowFramebuffer.bind(light.getShadowResolution(), light.getShadowResolution(), 100);
            GlFacade.clearColor(0f, 0f, 0f, 0f);
            GlFacade.clear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            light.shadowFramebuffer.cleared = true;
            light.shadowFramebuffer.unbind(screenWidth, screenHeight);
        }
        // This bind runs on every call, including the first one right after creation. All draws
        // below land in the light's shadow map until the unbind near the end.
        light.shadowFramebuffer.bind(light.getShadowResolution(), light.getShadowResolution(), 100);

        GlFacade.resetState();

        // The light's near and far planes go to applyCameraUniforms in place of the camera's.
        float near,far;

        near=light.getNearPlane();
        far=light.getFarPlane();

        // The light's matrices must be updated for this camera before they are read. The four
        // arrays fetched next come from the light after this call.
        light.updateShadowMatrices(camera);
        float[] calcViewMatrix = light.getViewMatrix();
        float[] calcInverseViewMatrix = light.getInverseViewMatrix();
        float[] calcFrustumMatrix = light.getFrustumMatrix();
        float[] calcInverseFrustumMatrix = light.getInverseFrustumMatrix();
        Vector3 position = camera.getPosition();

        // The profiler sample is looked up only when ScriptBridge is enabled. Otherwise it stays
        // null and is still passed to ScriptBridge.apply after the loop.
        ProfilerSample geometrySample = ScriptBridge.isEnabled() ? ScriptBridge.find("Geometry") : null;
        for(int objIndex = 0;objIndex < objects.size();objIndex++) {
            Renderable object = objects.get(objIndex);
            if (object != null) { // Null-чек для безпеки
                Material material = object.getMaterial();
                if(material != null) {
                    if(material.materialShader != null) {
                        FeatureGate.isFeatureEnabled();
                    } else {
                        MaterialBinding activeMaterialPass = material.binding;
                        if(activeMaterialPass != null) {
                            if(activeMaterialPass.isReady()) {
                                RenderFilter renderFilter = ALWAYS_VISIBLE;
                                ShaderPass shaderPass = materialPass;
                                ShaderBinder shaderBinder = activeMaterialPass.getBinder();
                                // This check sits outside the try below. A ready binding with a
                                // null shader binder therefore throws out of renderShadowMap and
                                // stops the whole pass.
                                Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
                                // Breaking out of this block when compile() fails skips the
                                // drawing and the finishRender() and invalidate() calls at the end.
                                existing: {
                                    RenderShader renderShader = activeMaterialPass.shader;
                                    if (!renderShader.compile()) break existing;
                                    try {
                                        ShaderProgram shader = renderShader.getProgram();
                                        ShaderUniforms attributeSet = renderShader.getAttributeSet();
                                        ShaderParams uniformSet = renderShader.getUniformSet();
                                        // Camera uniforms and the material pass are applied
                                        // lazily, at most once per material, and only when
                                        // something is about to be drawn. A material whose
                                        // renderers are all disabled or culled sets no uniforms.
                                        boolean applied = false;
                                        if (material.getEntryCount() > 0) {
                                            int entryCount = material.getEntryCount();
                                            // This flag is shared across all entries. Renderers
                                            // that use skeletons are only flagged here and are
                                            // drawn later in one loop over the material's own
                                            // skinned list.
                                            boolean hasSkinnedRenderers = false;
                                            float renderOffset = 1.0f;
                                            for (int ei = 0; ei < entryCount; ei++) {
                                                RenderEntry entry = material.getEntry(ei);
                                                if (entry == null) continue;
                                                Vertex renderVertex = entry.vertex;
                                                // All renderers of an entry share entry.vertex, so
                                                // its attributes are bound once per entry and
                                                // released after both renderer loops.
                                                boolean modelStateBound = false;
                                                BatchState batchState = null;
                                                ModelBatch indexRange = null;

                                                if (!entry.getModelRenderers().isEmpty()) {
                                                    int modelRendererCount = entry.getModelRenderers().size();
                                                    for (int ri = 0; ri < modelRendererCount; ri++) {
                                                        ModelRenderer modelRenderer = entry.getModelRenderers().get(ri);
                                                        if (modelRenderer == null) continue;
                                                        if (!modelRenderer.enabled || !modelRenderer.castShadow
                                                                || !modelRenderer.renderable
                                                                || !renderFilter.acceptModel(modelRenderer)) continue;
                                                        // Flagged renderers skip the
                                                        // light-frustum test and always cast.
                                                        boolean inShadowLight = modelRenderer.flagged
                                                                || light.isVertexVisible(renderVertex, modelRenderer.getRenderMatrix());
                                                        if (!inShadowLight) continue;

                                                        if (!applied) {
                                                            // The value applyPass returns is not kept for plain
                                                            // models.
                                                            shaderPass.applyPass(material, shaderBinder, shader,
                                                                    applyCameraUniforms(calcViewMatrix, calcInverseViewMatrix, calcFrustumMatrix, calcInverseFrustumMatrix, camera, position,
                                                                            shader, material, attributeSet, uniformSet, near, far, 0, renderOffset),
                                                                    attributeSet, camera);
                                                            applied = true;
                                                        }
                                                        if (!modelStateBound) {
                                                            batchState = bindVertex(renderVertex, attributeSet);
                                                            indexRange = prepareDisabled(attributeSet);
                                                            modelStateBound = true;
                                                        }

                                                        // Culling is turned off only for this draw. It is
                                                        // enabled again afterwards, so GL_CULL_FACE is on
                                                        // after the draw whatever it was before.
                                                        if (modelRenderer.dualFaceRenderer) GlFacade.disable(GL_CULL_FACE);
                                                        float[] shadowMatrix = modelRenderer.getRenderMatrix();
                                                        if (attributeSet.modelMatrixLocation >= 0)
                                                            GlFacade.uniformMatrix4fv(attributeSet.modelMatrixLocation, 1, false, shadowMatrix, 0);
                                                        NativeIntBuffer vertexTriangleBuffer = renderVertex.getTriangles();

                                                        // A triangulated vertex draws getTriangleCount()*3
                                                        // indices, for example 100 triangles gives 300
                                                        // indices. Otherwise the whole buffer is drawn and
                                                        // length/3 triangles are counted, for example 300
                                                        // ints gives 100 triangles.
                                                        if(renderVertex.hasTriangleCount()) {
                                                            Renderer.FrameStats.triangleCount += renderVertex.getTriangleCount();
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES, renderVertex.getTriangleCount() * 3);
                                                        } else {
                                                            Renderer.FrameStats.triangleCount += vertexTriangleBuffer.size() / 3;
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES);
                                                        }
                                                        Renderer.FrameStats.drawCalls++;

                                                        if (modelRenderer.dualFaceRenderer)
                                                            GlFacade.enable(GL_CULL_FACE);
                                                        GlFacade.resetState();
                                                    }
                                                }

                                                if (!entry.getSkinnedRenderers().isEmpty()) {
                                                    int skinnedCount = entry.getSkinnedRenderers().size();
                                                    for (int si = 0; si < skinnedCount; si++) {
                                                        SkinnedModelRenderer skinnedRenderer = entry.getSkinnedRenderers().get(si);
                                                        if (skinnedRenderer == null) continue;
                                                        if (!skinnedRenderer.enabled || !skinnedRenderer.castShadow
                                                                || !skinnedRenderer.renderable || !renderFilter.acceptsSkinned(skinnedRenderer))
                                                            continue;
                                                        // Skeleton-based renderers are drawn in a separate pass below
                                                        if (skinnedRenderer.usesSkeletons()) {
                                                            hasSkinnedRenderers = true;
                                                            continue;
                                                        }
                                                        // pass holds applyPass's result only on the call
                                                        // that first applies the material. Later skinned
                                                        // renderers in this material use 0.
                                                        int pass = 0;
                                                        if (!applied) {
                                                            pass = shaderPass.applyPass(material, shaderBinder, shader,
                                                                    applyCameraUniforms(calcViewMatrix, calcInverseViewMatrix, calcFrustumMatrix, calcInverseFrustumMatrix, camera, position,
                                                                            shader, material, attributeSet, uniformSet, near, far, 0, renderOffset),
                                                                    attributeSet, camera);
                                                            applied = true;
                                                        }
                                                        DrawBatch skeletonBuffers = bindSkinnedModel(skinnedRenderer, attributeSet, shader, pass);
                                                        int passIndex = skeletonBuffers.textureUnit;
                                                        // If a model renderer in the same entry already
                                                        // bound the vertex, that binding is reused. When
                                                        // only skinned renderers draw, indexRange stays null
                                                        // and no pass is released for this entry.
                                                        if (!modelStateBound) {
                                                            batchState = bindVertexAttributes(renderVertex, attributeSet, false, false);
                                                            modelStateBound = true;
                                                        }

                                                        if (skinnedRenderer.dualFaceRenderer)
                                                            GlFacade.disable(GL_CULL_FACE);
                                                        float[] shadowMatrix = skinnedRenderer.getRenderMatrix();
                                                        if (attributeSet.modelMatrixLocation >= 0)
                                                            GlFacade.uniformMatrix4fv(attributeSet.modelMatrixLocation, 1, false, shadowMatrix, 0);
                                                        NativeIntBuffer vertexTriangleBuffer = renderVertex.getTriangles();

                                                        if(renderVertex.hasTriangleCount()) {
                                                            Renderer.FrameStats.triangleCount += renderVertex.getTriangleCount();
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES, renderVertex.getTriangleCount() * 3);
                                                        } else {
                                                            Renderer.FrameStats.triangleCount += vertexTriangleBuffer.size() / 3;
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES);
                                                        }
                                                        Renderer.FrameStats.drawCalls++;

                                                        if (skinnedRenderer.dualFaceRenderer)
                                                            GlFacade.enable(GL_CULL_FACE);
                                                        releaseSkeleton(skeletonBuffers);
                                                        // The render flag is reset to 0 after each skinned
                                                        // draw so the next draw starts from that value.
                                                        setRenderFlag(attributeSet, 0);
                                                        GlFacade.resetState();
                                                    }
                                                }

                                                // Release happens only if this entry actually drew
                                                // something. resetCaches() follows the release of
                                                // attributes and pass.
                                                if (modelStateBound) {
                                                    if (batchState != null) releaseVertexAttributes(batchState);
                                                    if (indexRange != null) releasePass(indexRange);
                                                    resetCaches();
                                                }
                                            }

                                            if (hasSkinnedRenderers) {
                                                // This loop walks the material's skinned renderers,
                                                // not the entry's. It keeps only those that use
                                                // skeletons, and each skeleton is drawn with its own
                                                // vertex instead of the entry vertex.
                                                for (int si = 0; si < material.getSkinnedRendererCount(); si++) {
                                                    SkinnedModelRenderer skinnedRenderer = material.getSkinnedRenderer(si);
                                                    if (!skinnedRenderer.enabled || !skinnedRenderer.castShadow
                                                            || !skinnedRenderer.renderable || !renderFilter.acceptsSkinned(skinnedRenderer)
                                                            || !skinnedRenderer.usesSkeletons())
                                                        continue;
                                                    for (int bi = 0; bi < skinnedRenderer.getSkeletonCount(); bi++) {
                                                        Skeleton skeleton = skinnedRenderer.getSkeleton(bi);
                                                        Vertex skeletonVertex = skeleton.getMesh();
                                                        // Skeletons without a vertex or without triangles
                                                        // are skipped before any uniforms are applied.
                                                        if (skeletonVertex == null || skeletonVertex.getTriangles() == null) continue;

                                                        // applied is set even when this call is skipped, so
                                                        // later skeletons use pass 0.
                                                        int pass = applied ? 0 : shaderPass.applyPass(material, shaderBinder, shader,
                                                                applyCameraUniforms(calcViewMatrix, calcInverseViewMatrix, calcFrustumMatrix, calcInverseFrustumMatrix, camera, position,
                                                                        shader, material, attributeSet, uniformSet, near, far, 0, renderOffset),
                                                                attributeSet, camera);
                                                        applied = true;

                                                        DrawBatch skeletonBuffers = bindSkeleton(skeleton, attributeSet, shader, pass);
                                                        int passIndex = skeletonBuffers.textureUnit;
                                                        // Attributes are bound per skeleton and released
                                                        // after that skeleton's draw, since each skeleton
                                                        // has its own vertex.
                                                        BatchState vertexBatchState = bindVertexAttributes(skeletonVertex, attributeSet, false, false);

                                                        if (skinnedRenderer.dualFaceRenderer)
                                                            GlFacade.disable(GL_CULL_FACE);
                                                        float[] shadowMatrix = skinnedRenderer.getRenderMatrix();
                                                        if (attributeSet.modelMatrixLocation >= 0)
                                                            GlFacade.uniformMatrix4fv(attributeSet.modelMatrixLocation, 1, false, shadowMatrix, 0);
                                                        NativeIntBuffer vertexTriangleBuffer = skeletonVertex.getTriangles();

                                                        if(skeletonVertex.hasTriangleCount()) {
                                                            Renderer.FrameStats.triangleCount += skeletonVertex.getTriangleCount();
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES, skeletonVertex.getTriangleCount() * 3);
                                                        } else {
                                                            Renderer.FrameStats.triangleCount += vertexTriangleBuffer.size() / 3;
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES);
                                                        }
                                                        Renderer.FrameStats.drawCalls++;

                                                        if (skinnedRenderer.dualFaceRenderer)
                                                            GlFacade.enable(GL_CULL_FACE);
                                                        releaseSkeleton(skeletonBuffers);
                                                        releaseVertexAttributes(vertexBatchState);
                                                        setRenderFlag(attributeSet, 0);
                                                        GlFacade.resetState();
                                                    }
                                                }
                                            }
                                        }
                                        // Parts are drawn whether or not the material has entries.
                                        // Each part is always tested against the light frustum and
                                        // is bound and released on its own.
                                        if (material.isInstanced()) {
                                            float renderOffset = 1.0f;
                                            for (int pi = 0; pi < material.getInstanceCount(); pi++) {
                                                Vertex partVertex = material.getInstanceVertex(pi);
                                                if (partVertex == null) continue;
                                                float[] partMatrix = material.getInstanceMatrix(pi);
                                                if (!light.isVertexVisible(partVertex, partMatrix)) continue;

                                                if (!applied) {
                                                    shaderPass.applyPass(material, shaderBinder, shader,
                                                            applyCameraUniforms(calcViewMatrix, calcInverseViewMatrix, calcFrustumMatrix, calcInverseFrustumMatrix, camera, position,
                                                                    shader, material, attributeSet, uniformSet, near, far, 0, renderOffset),
                                                            attributeSet, camera);
                                                    applied = true;
                                                }
                                                BatchState vertexBuffers = bindVertex(partVertex, attributeSet);
                                                ModelBatch indexRange = prepareDisabled(attributeSet);

                                                if (attributeSet.modelMatrixLocation >= 0)
                                                    GlFacade.uniformMatrix4fv(attributeSet.modelMatrixLocation, 1, false, partMatrix, 0);
                                                NativeIntBuffer vertexTriangleBuffer = partVertex.getTriangles();

                                                if(partVertex.hasTriangleCount()) {
                                                    Renderer.FrameStats.triangleCount += partVertex.getTriangleCount();
                                                    vertexTriangleBuffer.drawElements(GL_TRIANGLES, partVertex.getTriangleCount() * 3);
                                                } else {
                                                    Renderer.FrameStats.triangleCount += vertexTriangleBuffer.size() / 3;
                                                    vertexTriangleBuffer.drawElements(GL_TRIANGLES);
                                                }
                                                Renderer.FrameStats.drawCalls++;

                                                if (vertexBuffers != null) releaseVertexAttributes(vertexBuffers);
                                                if (indexRange != null) releasePass(indexRange);
                                                resetCaches();
                                                GlFacade.resetState();
                                            }
                                        }
                                    } catch (Exception | Error ex) {
                                        ex.printStackTrace();
                                    }
                                    renderShader.finishRender();
                                    renderShader.invalidate();
                                }
                            }
                        } else {
                            // A material with no shader and no binding only logs this message and
                            // draws nothing.
                            System.out.println("Material shader is not present! 830");
                        }
                    }
                }
            }
        }
        ScriptBridge.apply(geometrySample);

        // The framebuffer is unbound before it is handed to the deferred queue.
        light.shadowFramebuffer.unbind(screenWidth, screenHeight);
        Renderer.DeferredQueue.queueFramebuffer(light.shadowFramebuffer);
    }

    /**
     * Draws vertex with whatever program and attributes are currently bound. Triangles are counted
     * before the draw, so a draw that throws still adds to the triangle count but not to
     * drawCalls. Exceptions are printed, not rethrown.
     */
    public static void drawVertex(Vertex vertex) {
        Objects.requireNonNull(vertex, "vertex can't be null");

        try {
            NativeIntBuffer triangles = vertex.getTriangles();

            if (vertex.hasTriangleCount()) {
                Renderer.FrameStats.triangleCount += vertex.getTriangleCount();
                triangles.drawElements(GL_TRIANGLES, vertex.getTriangleCount()*3);
            } else {
                Renderer.FrameStats.triangleCount += triangles.size()/3;
                triangles.drawElements(GL_TRIANGLES);
            }
            Renderer.FrameStats.drawCalls++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The vertex, matrix and triangle buffer are checked up front, so a null throws before any
     * uniform is set. A negative location means the program has no model-matrix uniform, and the
     * upload is skipped. The matrix must hold at least 16 floats.
     */
    public static void drawVertexWithMatrix(ShaderUniforms attributeSet, Vertex vertex, float[] modelMatrix) {
        Objects.requireNonNull(vertex, "vertex can't be null");
        Objects.requireNonNull(modelMatrix, "modelMatrix can't be null");
        Objects.requireNonNull(vertex.getTriangles(), "vertex triangles can't be null");

        if (attributeSet.modelMatrixLocation >= 0) {
            GlFacade.uniformMatrix4fv(attributeSet.modelMatrixLocation, 1, false, modelMatrix, 0);
        }

        try {
            NativeIntBuffer triangles = vertex.getTriangles();

            if (vertex.hasTriangleCount()) {
                Renderer.FrameStats.triangleCount += vertex.getTriangleCount();
                triangles.drawElements(GL_TRIANGLES, vertex.getTriangleCount()*3);
            } else {
                Renderer.FrameStats.triangleCount += triangles.size()/3;
                triangles.drawElements(GL_TRIANGLES);
            }
            Renderer.FrameStats.drawCalls++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the geometry of every renderable material with the active lights.
     * flags[0] is set when a material asks for a deferred pass.
     */
    public static void renderGeometry(boolean[] flags) {
        // The frame inputs are read into locals once. Reassigning context fields during the pass
        // has no effect, but changes to the lists it holds are still seen.
        RenderContext frame = context;
        World sceneWorld = frame.world;
        Camera camera = frame.camera;
        Vector3 cameraPosition = frame.cameraPosition;
        float[] viewMatrix = frame.viewMatrix;
        float[] projectionMatrix = frame.projectionMatrix;
        float[] normalMatrix = frame.normalMatrix;
        float[] worldMatrix = frame.worldMatrix;
        List<Renderable> renderables = frame.renderables;
        List<STerrain> terrains = frame.terrains;
        List<GizmoElement> gizmos = frame.gizmos;
        // flags[0] is read as well as written, so a true passed in stays true. Passed false with
        // one deferred binder gives true; passed true with none is still true.
        boolean hasDeferred = flags[0];
        float nearPlane = camera.getNearPlane();
        float farPlane = camera.getFarPlane();
        // The filter is fixed to ALWAYS_VISIBLE, so every filter check in this method passes.
        RenderFilter filter = ALWAYS_VISIBLE;
        ShaderPass pass = materialPass;
        // A sample is opened only while profiling is enabled.
        ProfilerSample sample = ScriptBridge.isEnabled() ? ScriptBridge.find("Geometry") : null;
        for (int i = 0; i < renderables.size(); i++) {
            Renderable renderable = renderables.get(i);
            if (renderable == null) {
                continue;
            }
            Material material = renderable.getMaterial();
            if (material == null) {
                continue;
            }
            MaterialShader materialShader = material.materialShader;
            // A material with a runtime MaterialShader never reaches the fixed pipeline below. The
            // continue at the end runs whether or not the shader rendered.
            if (materialShader != null) {
                // If the shader has errors, draws in the transparent renderer (renderScene2) or
                // runtime shading is off, the material draws nothing in this pass.
                if (materialShader.errorMessage == null && !materialShader.isTransparent() && FeatureGate.isFeatureEnabled()) {
                    // The list is rebuilt for each material on every call. It gets one
                    // RenderableVertex per non-null entry, even when the entry has no model
                    // renderers and so carries no objects.
                    List<RenderableVertex> list = new ArrayList<>();
                    int count = material.getEntryCount();
                    for (int e = 0; e < count; e++) {
                        RenderEntry entry = material.getEntry(e);
                        if (entry != null) {
                            Vertex geometry = entry.vertex;
                            RenderableVertex vertex = new RenderableVertex();
                            vertex.setVertex(geometry.toJAVARuntime());
                            list.add(vertex);
                            if (!entry.getModelRenderers().isEmpty()) {
                                int size = entry.getModelRenderers().size();
                                for (int r = 0; r < size; r++) {
                                    ModelRenderer renderer = entry.getModelRenderers().get(r);
                                    // Only base-geometry model renderers are handed over.
                                    // Renderers with an active LOD are left out, and skinned and
                                    // static geometry never reach the runtime shader.
                                    if (renderer != null && renderer.enabled && camera.acceptsModel(renderer)
                                            && filter.acceptModel(renderer)
                                            && renderer.selectLodLevel(camera, cameraPosition) == null) {
                                        // Frustum visibility is recorded, not used to skip. Culled
                                        // renderers are still handed over with visible set to
                                        // false.
                                        boolean visible = renderer.flagged
                                                || camera.isVertexVisible(geometry, renderer.getRenderMatrix());
                                        float[] renderMatrix = renderer.getRenderMatrix();
                                        vertex.addObject(new RenderableObject(renderer.getRuntimeComponent(), renderMatrix, visible));
                                    }
                                }
                            }
                        }
                    }
                    // This branch lights with runtimeLights; activeLights is not used here.
                    material.materialShader.render2(camera, list, runtimeLights);
                }
                continue;
            }
            MaterialBinding source = material.binding;
            if (source == null) {
                // The material is skipped after logging; the message text is printed as it stands.
                System.out.println("Material shader is not present! 2287 " + material.name);
                continue;
            }
            // Uncompiled sources are skipped without logging and draw nothing on this call.
            if (!source.isReady()) {
                continue;
            }
            ShaderBinder binder = source.getBinder();
            // This check sits outside the per-material try. A null binder therefore ends the whole
            // call with a NullPointerException: later materials are not drawn, the profiler sample
            // is not ended and flags[0] is not written.
            Objects.requireNonNull(binder, "Shader binder can't be null");
            // Deferred materials are not drawn here; only flags[0] records that one was seen.
            if (binder.isTransparent()) {
                hasDeferred = true;
                continue;
            }
            if (binder.isHidden()) {
                continue;
            }
            RenderShader renderShader = source.shader;
            // A failed bind skips the material without calling unbind.
            if (!renderShader.compile()) {
                continue;
            }
            try {
                ShaderProgram program = renderShader.getProgram();
                ShaderUniforms uniforms = renderShader.getAttributeSet();
                ShaderParams params = renderShader.getUniformSet();
                // textureUnit is the next free texture unit. It starts at 0, is advanced by the
                // common uniforms and applyPass, moves temporarily for each draw's shadow maps,
                // and is passed to prepareMaterial at the end.
                int textureUnit = 0;
                // Set when some entry's skinned renderer uses parts. Those renderers are drawn
                // after all entries, from the material's own skinned list.
                boolean hasPartSkinned = false;
                // Common uniforms and applyPass run lazily, on the first renderer that actually
                // draws. A material whose renderers are all culled or disabled uploads nothing.
                // Every pass below repeats this check, so the setup runs at most once per material
                // visit.
                boolean prepared = false;
                if (material.getEntryCount() > 0) {
                    int entryCount = material.getEntryCount();
                    for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                        RenderEntry entry = material.getEntry(entryIndex);
                        if (entry == null) {
                            continue;
                        }
                        Vertex geometry = entry.vertex;
                        // One binding per entry is shared by all its model renderers and, when set
                        // first by one of them, by its skinned renderers too.
                        BatchState geometryBinding = null;
                        ModelBatch modelBinding = null;
                        boolean bound = false;

                        // Model renderers without an active LOD
                        if (!entry.getModelRenderers().isEmpty()) {
                            int size = entry.getModelRenderers().size();
                            for (int r = 0; r < size; r++) {
                                ModelRenderer renderer = entry.getModelRenderers().get(r);
                                if (renderer == null || !renderer.enabled || !renderer.renderable || !camera.acceptsModel(renderer)
                                        || !filter.acceptModel(renderer)
                                        || renderer.selectLodLevel(camera, cameraPosition) != null) {
                                    continue;
                                }
                                // ignoreFrustum forces the draw whatever the bounds. Otherwise the
                                // test uses the entry geometry with this renderer's own matrix.
                                boolean visible = renderer.flagged
                                        || camera.isVertexVisible(geometry, renderer.getRenderMatrix());
                                if (!visible) {
                                    continue;
                                }
                                if (!prepared) {
                                    // bindCommonUniforms returns the next free unit after its own
                                    // bindings, and applyPass returns the next free one after the
                                    // material's. For example, 2 common units and 3 material
                                    // textures leave textureUnit at 5, so this draw's shadow maps
                                    // start at unit 5.
                                    textureUnit = pass.applyPass(material, binder, program,
                                            applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                    camera, cameraPosition, program, material, uniforms, params,
                                                    nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                    prepared = true;
                                }
                                if (!bound) {
                                    // Bound once per entry and released after the skinned loop
                                    // below. Later renderers of the entry only change the model
                                    // matrix and lights.
                                    geometryBinding = bindVertex(geometry, uniforms);
                                    modelBinding = prepareDisabled(uniforms);
                                    bound = true;
                                }
                                if (renderer.dualFaceRenderer) {
                                    // Two-sided renderers draw with face
                                    // culling off. It is re-enabled unconditionally after the
                                    // draw, so culling is expected to be on when this method runs.
                                    GlFacade.disable(GLES20.GL_CULL_FACE);
                                }
                                float[] renderMatrix = renderer.getRenderMatrix();
                                int modelMatrixLoc = uniforms.modelMatrixLocation;
                                // A negative location means the program has no such uniform, and
                                // the upload is skipped.
                                if (modelMatrixLoc >= 0) {
                                    GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                }
                                NativeIntBuffer buffer = geometry.getTriangles();
                                int slot = 0;
                                int boundTextures = 0;
                                int lightsUsed = 0;
                                // Visible lights fill slots 0, 1, 2 and so on in activeLights
                                // order. Lights the camera disables or cannot see take no slot.
                                for (int l = 0; l < activeLights.size(); l++) {
                                    Light light = activeLights.get(l);
                                    if (!camera.acceptsLight(light) || !camera.isLightInView(light)) {
                                        continue;
                                    }
                                    // Per slot the shader gets position, direction, params and
                                    // color. The w of params is 0 for directional, 0.25 for spot
                                    // and 0.5 for point lights.
                                    switch (light.getType()) {
                                        case Sun:
                                            // Each array element is checked before upload. A
                                            // program that declares fewer elements simply gets
                                            // nothing for this slot.
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                // A directional light has no position, so the slot's
                                                // position holds its negated direction: a light
                                                // pointing along (0,-1,0) stores (0,1,0). Direction
                                                // and params are zeroed so an earlier light's values
                                                // do not linger in this slot.
                                                GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), -light.getDirection().getX(),
                                                        -light.getDirection().getY(), -light.getDirection().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                            // Only slots 0 and 1 carry shadow data. A
                                            // shadow-casting light that lands in slot 2 or later
                                            // is drawn lit but unshadowed, so activeLights order
                                            // decides which lights cast shadows.
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                                light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowFramebuffer;
                                                        Texture2 shadowMap;
                                                        // Falls back to DefaultTextures.blank when the light
                                                        // has no target or its texture is not valid, so this
                                                        // slot's sampler always has a texture bound.
                                                        if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowFramebuffer.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.blank;
                                                        }
                                                        bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                        // Each shadow map takes the next unit. boundTextures
                                                        // counts them so the unit can be rewound after the
                                                        // draw.
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                } else {
                                                    // Unshadowed slots still receive the empty texture
                                                    // and zero params. The shader then never samples a
                                                    // texture left in this slot by a previous draw.
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(textureUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case Spot:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), light.getDirection().getX(),
                                                        light.getDirection().getY(), light.getDirection().getZ());
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                // Spot params are distance, inner angle and outer
                                                // angle, with 0.25 in w.
                                                GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), light.getDistance(),
                                                        light.getInnerCos(), light.getOuterCos(), 0.25F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                                light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowFramebuffer;
                                                        Texture2 shadowMap;
                                                        if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowFramebuffer.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.blank;
                                                        }
                                                        bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                } else {
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(textureUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case Point:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot),
                                                        light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                            }
                                            if (slot < 2) {
                                                // Point lights never get a shadow map, even with
                                                // shadows enabled. Slots 0 and 1 always receive the
                                                // empty texture and zero params.
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(textureUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (uniforms.lightColors.isElementPresent(program, slot)) {
                                        float intensity = light.intensity;
                                        // Alpha is scaled by intensity while rgb is unchanged:
                                        // alpha 1 with intensity 2.5 sends 2.5.
                                        GlFacade.uniform4f(uniforms.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                                light.color.getGreenFloat(), light.color.getBlueFloat(),
                                                intensity * light.color.getAlphaFloat());
                                    }
                                    // lightsUsed only decides whether the unlit fallback draw
                                    // below runs.
                                    lightsUsed++;
                                    slot++;
                                    // The cap comes from GpuCaps and is checked after each light
                                    // is placed, so with a cap of 4 the fourth visible light
                                    // triggers the draw.
                                    if (slot >= GpuCaps.getMaxLights()) {
                                        int lightCountLoc = uniforms.lightCountLocation;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0);
                                        }
                                        if (geometry.hasTriangleCount()) {
                                            Renderer.FrameStats.triangleCount += geometry.getTriangleCount();
                                            // drawRange takes an index count. For example, 200
                                            // triangles send 600 indices, which draws a prefix of
                                            // the buffer.
                                            buffer.drawElements(GL_TRIANGLES, geometry.getTriangleCount() * 3);
                                        } else {
                                            // Without a stored triangle count the whole index
                                            // buffer is drawn and counted as size / 3 triangles:
                                            // 900 indices count as 300.
                                            Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                            buffer.drawElements(GL_TRIANGLES);
                                        }
                                        // drawCalls counts every draw issued, including remainder
                                        // and fallback draws.
                                        Renderer.FrameStats.drawCalls++;
                                        // At the cap one draw is issued with the lights set so far
                                        // and the loop stops, so lights after the cap are not
                                        // drawn for this renderer. Resetting slot to 0 keeps the
                                        // remainder draw below from running a second time.
                                        slot = 0;
                                        break;
                                    }
                                }
                                // slot counts the lights set since the last draw. It is 0 after a
                                // cap break, so this draw only runs when fewer lights than the cap
                                // were set. The count reaches the shader as a float: 3 lights send
                                // 3.0.
                                float remaining = slot;
                                if (remaining > 0.0F) {
                                    int lightCountLoc = uniforms.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, remaining);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += geometry.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, geometry.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    // This increment makes lightsUsed non-zero, so the unlit
                                    // fallback below is skipped after a remainder draw.
                                    lightsUsed++;
                                }
                                // With no visible light the geometry is still drawn once, with a
                                // zero light count, so unlit objects do not vanish.
                                if (lightsUsed == 0) {
                                    int lightCountLoc = uniforms.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0.0F);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += geometry.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, geometry.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                }
                                // Rewinds the shadow-map units so the next renderer reuses them.
                                // For example, base 5 with two shadow maps on units 5 and 6 brings
                                // textureUnit back to 5.
                                textureUnit -= boundTextures;
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.enable(GLES20.GL_CULL_FACE);
                                }
                                GlFacade.resetState();
                            }
                        }

                        // Skinned renderers drawn as a whole
                        if (!entry.getSkinnedRenderers().isEmpty()) {
                            int size = entry.getSkinnedRenderers().size();
                            for (int r = 0; r < size; r++) {
                                SkinnedModelRenderer renderer = entry.getSkinnedRenderers().get(r);
                                if (renderer == null || !renderer.enabled) {
                                    continue;
                                }
                                if (!camera.acceptsSkinned(renderer) || !filter.acceptsSkinned(renderer)) {
                                    continue;
                                }
                                // Part-based renderers are only noted here. They are drawn after
                                // all entries, in the part loop, and never from the entry
                                // geometry.
                                if (renderer.usesSkeletons()) {
                                    hasPartSkinned = true;
                                    continue;
                                }
                                if (!prepared) {
                                    textureUnit = pass.applyPass(material, binder, program,
                                            applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                    camera, cameraPosition, program, material, uniforms, params,
                                                    nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                    prepared = true;
                                }
                                // Skinning is bound per renderer starting at the current
                                // textureUnit. The unit it returns is where this draw's shadow
                                // maps start.
                                DrawBatch skinBinding = bindSkinnedModel(renderer, uniforms, program, textureUnit);
                                int skinUnit = skinBinding.textureUnit;
                                // If a model renderer already bound this entry, skinned renderers
                                // draw with that binding and no skinned binding is made. Otherwise
                                // the first skinned renderer binds skinned geometry for the rest
                                // of the entry.
                                if (!bound) {
                                    geometryBinding = bindVertexAttributes(geometry, uniforms, false, false);
                                    bound = true;
                                }
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.disable(GLES20.GL_CULL_FACE);
                                }
                                float[] renderMatrix = renderer.getRenderMatrix();
                                int modelMatrixLoc = uniforms.modelMatrixLocation;
                                if (modelMatrixLoc >= 0) {
                                    GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                }
                                NativeIntBuffer buffer = geometry.getTriangles();
                                int slot = 0;
                                int boundTextures = 0;
                                int lightsUsed = 0;
                                for (int l = 0; l < activeLights.size(); l++) {
                                    Light light = activeLights.get(l);
                                    if (!camera.acceptsLight(light) || !camera.isLightInView(light)) {
                                        continue;
                                    }
                                    switch (light.getType()) {
                                        case Sun:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), -light.getDirection().getX(),
                                                        -light.getDirection().getY(), -light.getDirection().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                                light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowFramebuffer;
                                                        Texture2 shadowMap;
                                                        if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowFramebuffer.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.blank;
                                                        }
                                                        // Shadow maps in the skinned passes use skinUnit,
                                                        // which sits above whatever bindSkinning reserved.
                                                        bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                } else {
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(skinUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case Spot:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), light.getDirection().getX(),
                                                        light.getDirection().getY(), light.getDirection().getZ());
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), light.getDistance(),
                                                        light.getInnerCos(), light.getOuterCos(), 0.25F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                                light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowFramebuffer;
                                                        Texture2 shadowMap;
                                                        if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowFramebuffer.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.blank;
                                                        }
                                                        bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                } else {
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(skinUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case Point:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot),
                                                        light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                            }
                                            if (slot < 2) {
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(skinUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (uniforms.lightColors.isElementPresent(program, slot)) {
                                        float intensity = light.intensity;
                                        GlFacade.uniform4f(uniforms.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                                light.color.getGreenFloat(), light.color.getBlueFloat(),
                                                intensity * light.color.getAlphaFloat());
                                    }
                                    lightsUsed++;
                                    slot++;
                                    if (slot >= GpuCaps.getMaxLights()) {
                                        int lightCountLoc = uniforms.lightCountLocation;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0);
                                        }
                                        if (geometry.hasTriangleCount()) {
                                            Renderer.FrameStats.triangleCount += geometry.getTriangleCount();
                                            buffer.drawElements(GL_TRIANGLES, geometry.getTriangleCount() * 3);
                                        } else {
                                            Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                            buffer.drawElements(GL_TRIANGLES);
                                        }
                                        Renderer.FrameStats.drawCalls++;
                                        slot = 0;
                                        break;
                                    }
                                }
                                float remaining = slot;
                                if (remaining > 0.0F) {
                                    int lightCountLoc = uniforms.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, remaining);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += geometry.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, geometry.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    lightsUsed++;
                                }
                                if (lightsUsed == 0) {
                                    int lightCountLoc = uniforms.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0.0F);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += geometry.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, geometry.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                }
                                // textureUnit ends at the unit bindSkinning returned, not at the
                                // value it had before. For example, textureUnit is 5 and
                                // bindSkinning returns 6. Two shadow maps go on units 6 and 7, so
                                // skinUnit is 8 and boundTextures is 2, and textureUnit becomes 6.
                                // Later draws of this material start one unit higher.
                                textureUnit = skinUnit - boundTextures;
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.enable(GLES20.GL_CULL_FACE);
                                }
                                // Skinning is released and cleared per renderer, before the next
                                // renderer binds its own.
                                releaseSkeleton(skinBinding);
                                setRenderFlag(uniforms, 0);
                                GlFacade.resetState();
                            }
                        }
                        // The per-entry binding is released only if something drew. Entries drawn
                        // only by skinned renderers leave modelBinding null.
                        if (bound) {
                            if (geometryBinding != null) {
                                releaseVertexAttributes(geometryBinding);
                            }
                            if (modelBinding != null) {
                                releasePass(modelBinding);
                            }
                            resetCaches();
                        }

                        // Model renderers whose current LOD uses one of this entry's vertices
                        if (!entry.getLodVertices().isEmpty()) {
                            // Each LOD vertex is bound at most once and then drawn for every
                            // renderer whose current LOD uses it. Work grows as LOD vertices times
                            // model renderers, with a getLod call for each pair.
                            for (int v = 0; v < entry.getLodVertices().size(); v++) {
                                Vertex lodVertex = entry.getLodVertices().get(v);
                                BatchState lodGeometryBinding = null;
                                ModelBatch lodModelBinding = null;
                                boolean lodBound = false;
                                if (!entry.getModelRenderers().isEmpty()) {
                                    int size = entry.getModelRenderers().size();
                                    for (int r = 0; r < size; r++) {
                                        ModelRenderer renderer = entry.getModelRenderers().get(r);
                                        // Only renderers with allowLodV3 set and at least one LOD
                                        // can be drawn here.
                                        if (renderer == null || !renderer.enabled || !renderer.renderable || !renderer.allowLodV3
                                                || renderer.getLodLevels().isEmpty()) {
                                            continue;
                                        }
                                        if (!camera.acceptsModel(renderer) || !filter.acceptModel(renderer)) {
                                            continue;
                                        }
                                        ModelRenderer.LodLevel lod = renderer.selectLodLevel(camera, cameraPosition);
                                        // This is a reference comparison. The renderer's current
                                        // LOD must use this exact Vertex instance; an equal but
                                        // separate vertex does not match.
                                        if (lod == null || lod.getVertex() != lodVertex) {
                                            continue;
                                        }
                                        boolean visible = renderer.flagged
                                                || camera.isVertexVisible(lodVertex, renderer.getRenderMatrix());
                                        if (!visible) {
                                            continue;
                                        }
                                        if (!prepared) {
                                            textureUnit = pass.applyPass(material, binder, program,
                                                    applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                            camera, cameraPosition, program, material, uniforms, params,
                                                            nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                            prepared = true;
                                        }
                                        if (!lodBound) {
                                            lodGeometryBinding = bindVertex(lodVertex, uniforms);
                                            lodModelBinding = prepareDisabled(uniforms);
                                            lodBound = true;
                                        }
                                        if (renderer.dualFaceRenderer) {
                                            GlFacade.disable(GLES20.GL_CULL_FACE);
                                        }
                                        float[] renderMatrix = renderer.getRenderMatrix();
                                        int modelMatrixLoc = uniforms.modelMatrixLocation;
                                        if (modelMatrixLoc >= 0) {
                                            GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                        }
                                        NativeIntBuffer buffer = lodVertex.getTriangles();
                                        int slot = 0;
                                        int boundTextures = 0;
                                        int lightsUsed = 0;
                                        for (int l = 0; l < activeLights.size(); l++) {
                                            Light light = activeLights.get(l);
                                            if (!camera.acceptsLight(light) || !camera.isLightInView(light)) {
                                                continue;
                                            }
                                            switch (light.getType()) {
                                                case Sun:
                                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), -light.getDirection().getX(),
                                                                -light.getDirection().getY(), -light.getDirection().getZ());
                                                    }
                                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                                    }
                                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                    if (slot < 2) {
                                                        if (light.isShadowEnabled()) {
                                                            if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                                GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                                        light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                            }
                                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                                GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                            }
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                Framebuffer shadowTarget = light.shadowFramebuffer;
                                                                Texture2 shadowMap;
                                                                if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                                    shadowMap = light.shadowFramebuffer.getTexture();
                                                                } else {
                                                                    shadowMap = DefaultTextures.blank;
                                                                }
                                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                        } else {
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                bindTextureUnit(textureUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case Spot:
                                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                                light.getPosition().getY(), light.getPosition().getZ());
                                                    }
                                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), light.getDirection().getX(),
                                                                light.getDirection().getY(), light.getDirection().getZ());
                                                    }
                                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), light.getDistance(),
                                                                light.getInnerCos(), light.getOuterCos(), 0.25F);
                                                    }
                                                    if (slot < 2) {
                                                        if (light.isShadowEnabled()) {
                                                            if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                                GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                                        light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                            }
                                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                                GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                            }
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                Framebuffer shadowTarget = light.shadowFramebuffer;
                                                                Texture2 shadowMap;
                                                                if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                                    shadowMap = light.shadowFramebuffer.getTexture();
                                                                } else {
                                                                    shadowMap = DefaultTextures.blank;
                                                                }
                                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                        } else {
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                bindTextureUnit(textureUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case Point:
                                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                                light.getPosition().getY(), light.getPosition().getZ());
                                                    }
                                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                                    }
                                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot),
                                                                light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                                    }
                                                    if (slot < 2) {
                                                        if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                            bindTextureUnit(textureUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (uniforms.lightColors.isElementPresent(program, slot)) {
                                                float intensity = light.intensity;
                                                GlFacade.uniform4f(uniforms.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                                        light.color.getGreenFloat(), light.color.getBlueFloat(),
                                                        intensity * light.color.getAlphaFloat());
                                            }
                                            lightsUsed++;
                                            slot++;
                                            if (slot >= GpuCaps.getMaxLights()) {
                                                int lightCountLoc = uniforms.lightCountLocation;
                                                if (lightCountLoc >= 0) {
                                                    GlFacade.uniform1f(lightCountLoc, 0);
                                                }
                                                // Triangle counts and index ranges come from the LOD
                                                // vertex, not the entry geometry.
                                                if (lodVertex.hasTriangleCount()) {
                                                    Renderer.FrameStats.triangleCount += lodVertex.getTriangleCount();
                                                    buffer.drawElements(GL_TRIANGLES, lodVertex.getTriangleCount() * 3);
                                                } else {
                                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                                    buffer.drawElements(GL_TRIANGLES);
                                                }
                                                Renderer.FrameStats.drawCalls++;
                                                slot = 0;
                                                break;
                                            }
                                        }
                                        float remaining = slot;
                                        if (remaining > 0.0F) {
                                            int lightCountLoc = uniforms.lightCountLocation;
                                            if (lightCountLoc >= 0) {
                                                GlFacade.uniform1f(lightCountLoc, remaining);
                                            }
                                            if (lodVertex.hasTriangleCount()) {
                                                Renderer.FrameStats.triangleCount += lodVertex.getTriangleCount();
                                                buffer.drawElements(GL_TRIANGLES, lodVertex.getTriangleCount() * 3);
                                            } else {
                                                Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                                buffer.drawElements(GL_TRIANGLES);
                                            }
                                            Renderer.FrameStats.drawCalls++;
                                            lightsUsed++;
                                        }
                                        if (lightsUsed == 0) {
                                            int lightCountLoc = uniforms.lightCountLocation;
                                            if (lightCountLoc >= 0) {
                                                GlFacade.uniform1f(lightCountLoc, 0.0F);
                                            }
                                            if (lodVertex.hasTriangleCount()) {
                                                Renderer.FrameStats.triangleCount += lodVertex.getTriangleCount();
                                                buffer.drawElements(GL_TRIANGLES, lodVertex.getTriangleCount() * 3);
                                            } else {
                                                Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                                buffer.drawElements(GL_TRIANGLES);
                                            }
                                            Renderer.FrameStats.drawCalls++;
                                        }
                                        textureUnit -= boundTextures;
                                        if (renderer.dualFaceRenderer) {
                                            GlFacade.enable(GLES20.GL_CULL_FACE);
                                        }
                                        GlFacade.resetState();
                                    }
                                }
                                // Each LOD vertex's binding is released before the next LOD vertex
                                // binds.
                                if (lodBound) {
                                    if (lodGeometryBinding != null) {
                                        releaseVertexAttributes(lodGeometryBinding);
                                    }
                                    if (lodModelBinding != null) {
                                        releasePass(lodModelBinding);
                                    }
                                    resetCaches();
                                }
                            }
                        }
                    }
                }

                // Skinned renderers drawn part by part
                if (hasPartSkinned) {
                    // Walks the material's own skinned list, not the entries, and runs only when
                    // some entry met a part renderer. Every enabled part renderer of the material
                    // that passes the camera checks is drawn here.
                    for (int s = 0; s < material.getSkinnedRendererCount(); s++) {
                        SkinnedModelRenderer renderer = material.getSkinnedRenderer(s);
                        if (!renderer.enabled) {
                            continue;
                        }
                        if (!camera.acceptsSkinned(renderer) || !filter.acceptsSkinned(renderer)
                                || !renderer.usesSkeletons()) {
                            continue;
                        }
                        // Each part binds its own skinning and geometry and releases both after
                        // its draws, so nothing is shared between parts.
                        for (int p = 0; p < renderer.getSkeletonCount(); p++) {
                            Skeleton part = renderer.getSkeleton(p);
                            Vertex partVertex = part.getMesh();
                            // Parts with no vertex or no index buffer are skipped before any
                            // uniform setup.
                            if (partVertex == null) {
                                continue;
                            }
                            if (partVertex.getTriangles() == null) {
                                continue;
                            }
                            if (!prepared) {
                                textureUnit = pass.applyPass(material, binder, program,
                                        applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                camera, cameraPosition, program, material, uniforms, params,
                                                nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                prepared = true;
                            }
                            DrawBatch skinBinding = bindSkeleton(part, uniforms, program, textureUnit);
                            int skinUnit = skinBinding.textureUnit;
                            BatchState partBinding = bindVertexAttributes(partVertex, uniforms, false, false);
                            if (renderer.dualFaceRenderer) {
                                GlFacade.disable(GLES20.GL_CULL_FACE);
                            }
                            float[] renderMatrix = renderer.getRenderMatrix();
                            int modelMatrixLoc = uniforms.modelMatrixLocation;
                            if (modelMatrixLoc >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                            }
                            NativeIntBuffer buffer = partVertex.getTriangles();
                            int slot = 0;
                            int boundTextures = 0;
                            int lightsUsed = 0;
                            for (int l = 0; l < activeLights.size(); l++) {
                                Light light = activeLights.get(l);
                                if (!camera.acceptsLight(light) || !camera.isLightInView(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case Sun:
                                        if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), -light.getDirection().getX(),
                                                    -light.getDirection().getY(), -light.getDirection().getZ());
                                        }
                                        if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (uniforms.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                            light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                }
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowMap;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowMap = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowMap = DefaultTextures.blank;
                                                    }
                                                    bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                            } else {
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(skinUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case Spot:
                                        if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                    light.getPosition().getY(), light.getPosition().getZ());
                                        }
                                        if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), light.getDirection().getX(),
                                                    light.getDirection().getY(), light.getDirection().getZ());
                                        }
                                        if (uniforms.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), light.getDistance(),
                                                    light.getInnerCos(), light.getOuterCos(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                            light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                                }
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowMap;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowMap = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowMap = DefaultTextures.blank;
                                                    }
                                                    bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                            } else {
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(skinUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case Point:
                                        if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                    light.getPosition().getY(), light.getPosition().getZ());
                                        }
                                        if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (uniforms.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        if (slot < 2) {
                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                bindTextureUnit(skinUnit, DefaultTextures.blank, uniforms.shadowMaps.getElementLocation(slot));
                                                boundTextures++;
                                                skinUnit++;
                                            }
                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (uniforms.lightColors.isElementPresent(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(uniforms.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                            light.color.getGreenFloat(), light.color.getBlueFloat(),
                                            intensity * light.color.getAlphaFloat());
                                }
                                lightsUsed++;
                                slot++;
                                if (slot >= GpuCaps.getMaxLights()) {
                                    int lightCountLoc = uniforms.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0);
                                    }
                                    if (partVertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += partVertex.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, partVertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float remaining = slot;
                            if (remaining > 0.0F) {
                                int lightCountLoc = uniforms.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, remaining);
                                }
                                if (partVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += partVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, partVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                                lightsUsed++;
                            }
                            if (lightsUsed == 0) {
                                int lightCountLoc = uniforms.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0.0F);
                                }
                                if (partVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += partVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, partVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                            }
                            // As with whole skinned renderers, textureUnit ends at the unit
                            // bindPartSkinning returned. Each part raises the starting unit by
                            // whatever its skinning reserved.
                            textureUnit = skinUnit - boundTextures;
                            if (renderer.dualFaceRenderer) {
                                GlFacade.enable(GLES20.GL_CULL_FACE);
                            }
                            // Release order is skinning, then geometry, then clearSkinning, then
                            // the general binding clear.
                            releaseSkeleton(skinBinding);
                            releaseVertexAttributes(partBinding);
                            setRenderFlag(uniforms, 0);
                            GlFacade.resetState();
                        }
                    }
                }

                // Static geometry stored on the material with its own matrices
                if (material.isInstanced()) {
                    for (int s = 0; s < material.getInstanceCount(); s++) {
                        Vertex staticVertex = material.getInstanceVertex(s);
                        if (staticVertex == null) {
                            continue;
                        }
                        float[] staticMatrix = material.getInstanceMatrix(s);
                        // Static vertices are always frustum tested, and the filter is not
                        // consulted for them.
                        if (!camera.acceptsMaterial(material, staticVertex)
                                || !camera.isVertexVisible(staticVertex, staticMatrix)) {
                            continue;
                        }
                        if (!prepared) {
                            textureUnit = pass.applyPass(material, binder, program,
                                    applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                            camera, cameraPosition, program, material, uniforms, params,
                                            nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                            prepared = true;
                        }
                        BatchState staticBinding = bindVertex(staticVertex, uniforms);
                        ModelBatch staticModelBinding = prepareDisabled(uniforms);
                        int modelMatrixLoc = uniforms.modelMatrixLocation;
                        if (modelMatrixLoc >= 0) {
                            // The stored static matrix is the model matrix; there is no renderer
                            // here.
                            GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, staticMatrix, 0);
                        }
                        NativeIntBuffer buffer = staticVertex.getTriangles();
                        int slot = 0;
                        int boundTextures = 0;
                        int lightsUsed = 0;
                        for (int l = 0; l < activeLights.size(); l++) {
                            Light light = activeLights.get(l);
                            if (!camera.acceptsLight(light) || !camera.isLightInView(light)) {
                                continue;
                            }
                            switch (light.getType()) {
                                case Sun:
                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), -light.getDirection().getX(),
                                                -light.getDirection().getY(), -light.getDirection().getZ());
                                    }
                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                        GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                    }
                                    if (slot < 2) {
                                        if (light.isShadowEnabled()) {
                                            if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                            }
                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                        light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                            }
                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                            }
                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                Framebuffer shadowTarget = light.shadowFramebuffer;
                                                Texture2 shadowMap;
                                                if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                    shadowMap = light.shadowFramebuffer.getTexture();
                                                } else {
                                                    shadowMap = DefaultTextures.blank;
                                                }
                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                        } else if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                    }
                                    break;
                                case Spot:
                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                light.getPosition().getY(), light.getPosition().getZ());
                                    }
                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightDirections.getElementLocation(slot), light.getDirection().getX(),
                                                light.getDirection().getY(), light.getDirection().getZ());
                                    }
                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                        GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot), light.getDistance(),
                                                light.getInnerCos(), light.getOuterCos(), 0.25F);
                                    }
                                    if (slot < 2) {
                                        if (light.isShadowEnabled()) {
                                            if (uniforms.shadowMatrices.isElementPresent(program, slot)) {
                                                GlFacade.uniformMatrix4fv(uniforms.shadowMatrices.getElementLocation(slot), 1, false, light.viewProjectionMatrix, 0);
                                            }
                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), light.getMinBias(),
                                                        light.getMaxBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                            }
                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                GlFacade.uniform1f(uniforms.shadowStrengths.getElementLocation(slot), light.getShadowStrength());
                                            }
                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                Framebuffer shadowTarget = light.shadowFramebuffer;
                                                Texture2 shadowMap;
                                                if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                    shadowMap = light.shadowFramebuffer.getTexture();
                                                } else {
                                                    shadowMap = DefaultTextures.blank;
                                                }
                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getElementLocation(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                        } else if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                    }
                                    break;
                                case Point:
                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightPositions.getElementLocation(slot), light.getPosition().getX(),
                                                light.getPosition().getY(), light.getPosition().getZ());
                                    }
                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                        GlFacade.uniform4f(uniforms.lightParams.getElementLocation(slot),
                                                light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                    }
                                    // In this pass point lights set only position and params.
                                    break;
                                default:
                                    break;
                            }
                            if (uniforms.lightColors.isElementPresent(program, slot)) {
                                float intensity = light.intensity;
                                GlFacade.uniform4f(uniforms.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                        light.color.getGreenFloat(), light.color.getBlueFloat(),
                                        intensity * light.color.getAlphaFloat());
                            }
                            lightsUsed++;
                            slot++;
                            if (slot >= GpuCaps.getMaxLights()) {
                                int lightCountLoc = uniforms.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0);
                                }
                                if (staticVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += staticVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, staticVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                                slot = 0;
                                break;
                            }
                        }
                        float remaining = slot;
                        if (remaining > 0.0F) {
                            int lightCountLoc = uniforms.lightCountLocation;
                            if (lightCountLoc >= 0) {
                                GlFacade.uniform1f(lightCountLoc, remaining);
                            }
                            if (staticVertex.hasTriangleCount()) {
                                Renderer.FrameStats.triangleCount += staticVertex.getTriangleCount();
                                buffer.drawElements(GL_TRIANGLES, staticVertex.getTriangleCount() * 3);
                            } else {
                                Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                buffer.drawElements(GL_TRIANGLES);
                            }
                            Renderer.FrameStats.drawCalls++;
                            lightsUsed++;
                        }
                        if (lightsUsed == 0) {
                            int lightCountLoc = uniforms.lightCountLocation;
                            if (lightCountLoc >= 0) {
                                GlFacade.uniform1f(lightCountLoc, 0.0F);
                            }
                            if (staticVertex.hasTriangleCount()) {
                                Renderer.FrameStats.triangleCount += staticVertex.getTriangleCount();
                                buffer.drawElements(GL_TRIANGLES, staticVertex.getTriangleCount() * 3);
                            } else {
                                Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                buffer.drawElements(GL_TRIANGLES);
                            }
                            Renderer.FrameStats.drawCalls++;
                        }
                        textureUnit -= boundTextures;
                        // The null checks allow either binding call to return nothing.
                        if (staticBinding != null) {
                            releaseVertexAttributes(staticBinding);
                        }
                        if (staticModelBinding != null) {
                            releasePass(staticModelBinding);
                        }
                        resetCaches();
                        GlFacade.resetState();
                    }
                }
                // Runs for every material whose shader bound, with the final textureUnit, even
                // when nothing was drawn. It is inside the try, so it is skipped if drawing threw.
                pass.prepareMaterial(material, binder, program, textureUnit, uniforms, camera);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // Runs after both normal completion and a caught failure, so every successful bind is
            // paired with an unbind.
            renderShader.finishRender();
        }
        // Profiler.end gets null when profiling is disabled. It is not reached if an exception
        // escapes outside the per-material try.
        ScriptBridge.apply(sample);
        // Writes back the accumulated value. This line is reached only if nothing escaped the
        // loop.
        flags[0] = hasDeferred;
    }

    public static final float LIGHT_VIEW_BIAS = 0.25F;


    /**Receives the transparent draws that are collected per material*/
    public interface DrawCallback {
        void drawModel(ModelRenderer renderer, Material material, Vertex vertex, float[] matrix, float depth,
                       boolean dualFace);

        void drawSkinned(SkinnedModelRenderer renderer, Material material, Vertex vertex, float[] matrix, float depth,
                         boolean dualFace);
    }

    public static final List<Light> visibleLights = new ArrayList<>();


    public static void renderScene(boolean[] lightingEnabled) {
        RenderContext context = SceneRenderer.context;
        World currentWorld = context.world;
        Camera currentCamera = context.camera;
        Vector3 currentCameraPosition = context.cameraPosition;
        float[] viewMatrix = context.viewMatrix;
        float[] projectionMatrix = context.projectionMatrix;
        float[] normalMatrix = context.normalMatrix;
        float[] worldMatrix = context.worldMatrix;
        List<Renderable> renderables = context.renderables;
        List<STerrain> terrains = context.terrains;
        List<GizmoElement> gizmos = context.gizmos;
        boolean enabled = lightingEnabled[0];

        float camNear = currentCamera.getNearPlane();
        float camFar = currentCamera.getFarPlane();

        if (enabled) {
            boolean profiling = ScriptBridge.isEnabled();
            ProfilerSample transparentSample = null;
            ProfilerSample difSample = profiling ? ScriptBridge.find("DIF") : null;
            GlFacade.depthFunc(GLES20.GL_ALWAYS);
            ProfilerSample geometrySample = ScriptBridge.isEnabled() ? ScriptBridge.find("Geometry") : null;
            int textureUnit = 0;

            // Opaque pass
            for (int i = 0; i < renderables.size(); i++) {
                Renderable model = renderables.get(i);
                if (model == null) {
                    continue;
                }
                Material currentMaterial = model.getMaterial();
                if (currentMaterial == null) {
                    continue;
                }
                if (currentMaterial.materialShader != null) {
                    FeatureGate.isFeatureEnabled();
                    continue;
                }
                MaterialBinding binding = currentMaterial.binding;
                if (binding == null) {
                    System.out.println("Material shader is not present! 4501");
                    continue;
                }
                if (!binding.isReady()) {
                    continue;
                }
                RenderFilter filter = ALWAYS_VISIBLE;
                ShaderPass pass = materialPass;
                ShaderBinder binder = binding.getBinder();
                Objects.requireNonNull(binder, "Shader binder can't be null");
                if (binder.isHidden() || binder.isTransparent()) {
                    continue;
                }
                RenderShader shaderObjectRef = binding.shader;
                if (!shaderObjectRef.compile()) {
                    continue;
                }
                try {
                    ShaderProgram program = shaderObjectRef.getProgram();
                    ShaderUniforms attrs = shaderObjectRef.getAttributeSet();
                    ShaderParams params = shaderObjectRef.getUniformSet();
                    textureUnit = 0;
                    boolean passApplied = false;
                    boolean hasSubMeshRenderers = false;

                    if (currentMaterial.getEntryCount() > 0) {
                        int entryCount = currentMaterial.getEntryCount();
                        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                            RenderEntry entry = currentMaterial.getEntry(entryIndex);
                            if (entry == null) {
                                continue;
                            }
                            Vertex selected = entry.vertex;
                            BatchState vertexState = null;
                            ModelBatch modelBatch = null;
                            boolean vertexBound = false;

                            if (!entry.getModelRenderers().isEmpty()) {
                                int modelCount = entry.getModelRenderers().size();
                                for (int modelIndex = 0; modelIndex < modelCount; modelIndex++) {
                                    ModelRenderer renderer = entry.getModelRenderers().get(modelIndex);
                                    if (renderer == null || !renderer.renderable
                                            || !currentCamera.acceptsModel(renderer) || !filter.acceptModel(renderer)) {
                                        continue;
                                    }
                                    if (!renderer.flagged && !currentCamera.isVertexVisible(selected, renderer.getRenderMatrix())) {
                                        continue;
                                    }
                                    if (!passApplied) {
                                        textureUnit = applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix,
                                                worldMatrix, currentCamera, currentCameraPosition, program,
                                                currentMaterial, attrs, params, camNear, camFar, textureUnit, 0.0F);
                                        textureUnit = pass.applyPass(currentMaterial, binder, program, textureUnit,
                                                attrs, currentCamera);
                                        passApplied = true;
                                    }
                                    // Bind the shared vertex buffers once per entry
                                    if (!vertexBound) {
                                        vertexState = bindVertex(selected, attrs);
                                        modelBatch = prepareDisabled(attrs);
                                        vertexBound = true;
                                    }
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.disable(GLES20.GL_CULL_FACE);
                                    }
                                    float[] renderMatrix = renderer.getRenderMatrix();
                                    int modelMatrixLoc = attrs.modelMatrixLocation;
                                    if (modelMatrixLoc >= 0) {
                                        GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                    }
                                    NativeIntBuffer buffer = selected.getTriangles();
                                    int slot = 0;
                                    int passLights = 0;
                                    int boundTextures = 0;
                                    for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                        Light light = activeLights.get(lightIndex);
                                        if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInView(light)) {
                                            continue;
                                        }
                                        switch (light.getType()) {
                                            case Sun:
                                                if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                            -light.getDirection().getX(), -light.getDirection().getY(),
                                                            -light.getDirection().getZ());
                                                }
                                                if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                                if (slot < 2) {
                                                    if (light.isShadowEnabled()) {
                                                        if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                                    false, light.viewProjectionMatrix, 0);
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                                    light.getMinBias(), light.getMaxBias(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            Framebuffer shadowTarget = light.shadowFramebuffer;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowFramebuffer.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallback;
                                                            }
                                                            bindTextureUnit(textureUnit, shadowTex,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case Spot:
                                                if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot),
                                                            light.getDirection().getX(), light.getDirection().getY(),
                                                            light.getDirection().getZ());
                                                }
                                                if (attrs.lightParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), light.getDistance(),
                                                            light.getInnerCos(), light.getOuterCos(), 0.25F);
                                                }
                                                if (slot < 2) {
                                                    if (light.isShadowEnabled()) {
                                                        if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                                    false, light.viewProjectionMatrix, 0);
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                                    light.getMinBias(), light.getMaxBias(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            Framebuffer shadowTarget = light.shadowFramebuffer;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowFramebuffer.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallback;
                                                            }
                                                            bindTextureUnit(textureUnit, shadowTex,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case Point:
                                                if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot),
                                                            light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                                }
                                                if (slot < 2) {
                                                    if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                attrs.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Upload Light Color and compounded intensity into RGBA float components
                                        if (attrs.lightColors.isElementPresent(program, slot)) {
                                            float intensity = light.intensity;
                                            GlFacade.uniform4f(attrs.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                                    light.color.getGreenFloat(), light.color.getBlueFloat(), intensity * light.color.getAlphaFloat());
                                        }
                                        passLights++;
                                        slot++;
                                        // A full batch is drawn and ends the light loop
                                        if (slot >= GpuCaps.getMaxLights()) {
                                            int lightCountLoc = attrs.lightCountLocation;
                                            if (lightCountLoc >= 0) {
                                                GlFacade.uniform1f(lightCountLoc, 0);
                                            }
                                            if (selected.hasTriangleCount()) {
                                                Renderer.FrameStats.triangleCount += selected.getTriangleCount();
                                                buffer.drawElements(GL_TRIANGLES, selected.getTriangleCount() * 3);
                                            } else {
                                                Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                                buffer.drawElements(GL_TRIANGLES);
                                            }
                                            Renderer.FrameStats.drawCalls++;
                                            slot = 0;
                                            break;
                                        }
                                    }
                                    float slotCount = slot;
                                    if (slotCount > 0.0F) {
                                        int lightCountLoc = attrs.lightCountLocation;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, slotCount);
                                        }
                                        if (selected.hasTriangleCount()) {
                                            Renderer.FrameStats.triangleCount += selected.getTriangleCount();
                                            buffer.drawElements(GL_TRIANGLES, selected.getTriangleCount() * 3);
                                        } else {
                                            Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                            buffer.drawElements(GL_TRIANGLES);
                                        }
                                        Renderer.FrameStats.drawCalls++;
                                        passLights++;
                                    }
                                    // Unlit objects are still drawn once
                                    if (passLights == 0) {
                                        int lightCountLoc = attrs.lightCountLocation;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0.0F);
                                        }
                                        if (selected.hasTriangleCount()) {
                                            Renderer.FrameStats.triangleCount += selected.getTriangleCount();
                                            buffer.drawElements(GL_TRIANGLES, selected.getTriangleCount() * 3);
                                        } else {
                                            Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                            buffer.drawElements(GL_TRIANGLES);
                                        }
                                        Renderer.FrameStats.drawCalls++;
                                    }
                                    textureUnit -= boundTextures;
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.enable(GLES20.GL_CULL_FACE);
                                    }
                                    GlFacade.resetState();
                                }
                            }

                            if (!entry.getSkinnedRenderers().isEmpty()) {
                                int skinnedCount = entry.getSkinnedRenderers().size();
                                for (int skinnedIndex = 0; skinnedIndex < skinnedCount; skinnedIndex++) {
                                    SkinnedModelRenderer renderer =
                                            entry.getSkinnedRenderers().get(skinnedIndex);
                                    if (renderer == null || !renderer.renderable) {
                                        continue;
                                    }
                                    if (!currentCamera.acceptsSkinned(renderer) || !filter.acceptsSkinned(renderer)) {
                                        continue;
                                    }
                                    // Renderers with sub meshes are drawn after all entries
                                    if (renderer.usesSkeletons()) {
                                        hasSubMeshRenderers = true;
                                        continue;
                                    }
                                    int skinUnit;
                                    if (!passApplied) {
                                        skinUnit = pass.applyPass(currentMaterial, binder, program,
                                                applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix,
                                                        worldMatrix, currentCamera, currentCameraPosition, program,
                                                        currentMaterial, attrs, params, camNear, camFar, 0, 0.0F),
                                                attrs, currentCamera);
                                        passApplied = true;
                                    } else {
                                        skinUnit = 0;
                                    }
                                    DrawBatch drawBatch = bindSkinnedModel(renderer, attrs, program, skinUnit);
                                    int batchUnit = drawBatch.textureUnit;
                                    if (!vertexBound) {
                                        vertexState = bindVertexAttributes(selected, attrs, false, false);
                                        vertexBound = true;
                                    }
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.disable(GLES20.GL_CULL_FACE);
                                    }
                                    float[] renderMatrix = renderer.getRenderMatrix();
                                    int modelMatrixLoc = attrs.modelMatrixLocation;
                                    if (modelMatrixLoc >= 0) {
                                        GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                    }
                                    NativeIntBuffer buffer = selected.getTriangles();
                                    int slot = 0;
                                    int passLights = 0;
                                    int boundTextures = 0;
                                    for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                        Light light = activeLights.get(lightIndex);
                                        if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInView(light)) {
                                            continue;
                                        }
                                        switch (light.getType()) {
                                            case Sun:
                                                if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                            -light.getDirection().getX(), -light.getDirection().getY(),
                                                            -light.getDirection().getZ());
                                                }
                                                if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                                if (slot < 2) {
                                                    if (light.isShadowEnabled()) {
                                                        if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                                    false, light.viewProjectionMatrix, 0);
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                                    light.getMinBias(), light.getMaxBias(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            Framebuffer shadowTarget = light.shadowFramebuffer;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowFramebuffer.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallback;
                                                            }
                                                            bindTextureUnit(textureUnit, shadowTex,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case Spot:
                                                if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot),
                                                            light.getDirection().getX(), light.getDirection().getY(),
                                                            light.getDirection().getZ());
                                                }
                                                if (attrs.lightParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), light.getDistance(),
                                                            light.getInnerCos(), light.getOuterCos(), 0.25F);
                                                }
                                                if (slot < 2) {
                                                    if (light.isShadowEnabled()) {
                                                        if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                                    false, light.viewProjectionMatrix, 0);
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                                    light.getMinBias(), light.getMaxBias(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            Framebuffer shadowTarget = light.shadowFramebuffer;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowFramebuffer.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallback;
                                                            }
                                                            bindTextureUnit(textureUnit, shadowTex,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                            bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                    attrs.shadowMaps.getElementLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case Point:
                                                if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot),
                                                            light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                                }
                                                if (slot < 2) {
                                                    if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                attrs.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (attrs.lightColors.isElementPresent(program, slot)) {
                                            float intensity = light.intensity;
                                            GlFacade.uniform4f(attrs.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                                    light.color.getGreenFloat(), light.color.getBlueFloat(), intensity * light.color.getAlphaFloat());
                                        }
                                        passLights++;
                                        slot++;
                                        if (slot >= GpuCaps.getMaxLights()) {
                                            int lightCountLoc = attrs.lightCountLocation;
                                            if (lightCountLoc >= 0) {
                                                GlFacade.uniform1f(lightCountLoc, 0);
                                            }
                                            if (selected.hasTriangleCount()) {
                                                Renderer.FrameStats.triangleCount += selected.getTriangleCount();
                                                buffer.drawElements(GL_TRIANGLES, selected.getTriangleCount() * 3);
                                            } else {
                                                Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                                buffer.drawElements(GL_TRIANGLES);
                                            }
                                            Renderer.FrameStats.drawCalls++;
                                            slot = 0;
                                            break;
                                        }
                                    }
                                    float slotCount = slot;
                                    if (slotCount > 0.0F) {
                                        int lightCountLoc = attrs.lightCountLocation;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, slotCount);
                                        }
                                        if (selected.hasTriangleCount()) {
                                            Renderer.FrameStats.triangleCount += selected.getTriangleCount();
                                            buffer.drawElements(GL_TRIANGLES, selected.getTriangleCount() * 3);
                                        } else {
                                            Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                            buffer.drawElements(GL_TRIANGLES);
                                        }
                                        Renderer.FrameStats.drawCalls++;
                                        passLights++;
                                    }
                                    if (passLights == 0) {
                                        int lightCountLoc = attrs.lightCountLocation;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0.0F);
                                        }
                                        if (selected.hasTriangleCount()) {
                                            Renderer.FrameStats.triangleCount += selected.getTriangleCount();
                                            buffer.drawElements(GL_TRIANGLES, selected.getTriangleCount() * 3);
                                        } else {
                                            Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                            buffer.drawElements(GL_TRIANGLES);
                                        }
                                        Renderer.FrameStats.drawCalls++;
                                    }
                                    textureUnit -= boundTextures;
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.enable(GLES20.GL_CULL_FACE);
                                    }
                                    releaseSkeleton(drawBatch);
                                    setRenderFlag(attrs, 0);
                                    GlFacade.resetState();
                                }
                            }

                            if (vertexBound) {
                                if (vertexState != null) {
                                    releaseVertexAttributes(vertexState);
                                }
                                if (modelBatch != null) {
                                    releasePass(modelBatch);
                                }
                                resetCaches();
                            }
                        }
                    }

                    // Skinned renderers drawn per sub mesh
                    if (hasSubMeshRenderers) {
                        for (int skinnedIndex = 0; skinnedIndex < currentMaterial.getSkinnedRendererCount(); skinnedIndex++) {
                            SkinnedModelRenderer renderer = currentMaterial.getSkinnedRenderer(skinnedIndex);
                            if (!renderer.renderable) {
                                continue;
                            }
                            if (!currentCamera.acceptsSkinned(renderer) || !filter.acceptsSkinned(renderer)
                                    || !renderer.usesSkeletons()) {
                                continue;
                            }
                            for (int meshIndex = 0; meshIndex < renderer.getSkeletonCount(); meshIndex++) {
                                Skeleton subMesh = renderer.getSkeleton(meshIndex);
                                Vertex subVertex = subMesh.getMesh();
                                if (subVertex == null) {
                                    continue;
                                }
                                NativeIntBuffer subBuffer = subVertex.getTriangles();
                                if (subBuffer == null) {
                                    continue;
                                }
                                int skinUnit;
                                if (!passApplied) {
                                    skinUnit = pass.applyPass(currentMaterial, binder, program,
                                            applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix,
                                                    worldMatrix, currentCamera, currentCameraPosition, program,
                                                    currentMaterial, attrs, params, camNear, camFar, 0, 0.0F),
                                            attrs, currentCamera);
                                    passApplied = true;
                                } else {
                                    skinUnit = 0;
                                }
                                DrawBatch drawBatch = bindSkeleton(subMesh, attrs, program, skinUnit);
                                int batchUnit = drawBatch.textureUnit;
                                BatchState subState = bindVertexAttributes(subVertex, attrs, false, false);
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.disable(GLES20.GL_CULL_FACE);
                                }
                                float[] renderMatrix = renderer.getRenderMatrix();
                                int modelMatrixLoc = attrs.modelMatrixLocation;
                                if (modelMatrixLoc >= 0) {
                                    GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                }
                                NativeIntBuffer buffer = subVertex.getTriangles();
                                int slot = 0;
                                int passLights = 0;
                                int boundTextures = 0;
                                for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                    Light light = activeLights.get(lightIndex);
                                    if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInView(light)) {
                                        continue;
                                    }
                                    switch (light.getType()) {
                                        case Sun:
                                            if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                        -light.getDirection().getX(), -light.getDirection().getY(),
                                                        -light.getDirection().getZ());
                                            }
                                            if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (attrs.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                                false, light.viewProjectionMatrix, 0);
                                                    }
                                                    if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                                light.getMinBias(), light.getMaxBias(),
                                                                light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                                light.getShadowStrength());
                                                    }
                                                    if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowFramebuffer;
                                                        Texture2 shadowTex;
                                                        if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                            shadowTex = light.shadowFramebuffer.getTexture();
                                                        } else {
                                                            shadowTex = DefaultTextures.fallback;
                                                        }
                                                        bindTextureUnit(textureUnit, shadowTex,
                                                                attrs.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                } else {
                                                    if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                attrs.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case Spot:
                                            if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                        light.getPosition().getX(), light.getPosition().getY(),
                                                        light.getPosition().getZ());
                                            }
                                            if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot),
                                                        light.getDirection().getX(), light.getDirection().getY(),
                                                        light.getDirection().getZ());
                                            }
                                            if (attrs.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), light.getDistance(),
                                                        light.getInnerCos(), light.getOuterCos(), 0.25F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                                false, light.viewProjectionMatrix, 0);
                                                    }
                                                    if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                                light.getMinBias(), light.getMaxBias(),
                                                                light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                                light.getShadowStrength());
                                                    }
                                                    if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowFramebuffer;
                                                        Texture2 shadowTex;
                                                        if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                            shadowTex = light.shadowFramebuffer.getTexture();
                                                        } else {
                                                            shadowTex = DefaultTextures.fallback;
                                                        }
                                                        bindTextureUnit(textureUnit, shadowTex,
                                                                attrs.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                } else {
                                                    if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                                attrs.shadowMaps.getElementLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case Point:
                                            if (attrs.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                        light.getPosition().getX(), light.getPosition().getY(),
                                                        light.getPosition().getZ());
                                            }
                                            if (attrs.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (attrs.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot),
                                                        light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                            }
                                            if (slot < 2) {
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (attrs.lightColors.isElementPresent(program, slot)) {
                                        float intensity = light.intensity;
                                        GlFacade.uniform4f(attrs.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                                light.color.getGreenFloat(), light.color.getBlueFloat(), intensity * light.color.getAlphaFloat());
                                    }
                                    passLights++;
                                    slot++;
                                    if (slot >= GpuCaps.getMaxLights()) {
                                        int lightCountLoc = attrs.lightCountLocation;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0);
                                        }
                                        if (subVertex.hasTriangleCount()) {
                                            Renderer.FrameStats.triangleCount += subVertex.getTriangleCount();
                                            buffer.drawElements(GL_TRIANGLES, subVertex.getTriangleCount() * 3);
                                        } else {
                                            Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                            buffer.drawElements(GL_TRIANGLES);
                                        }
                                        Renderer.FrameStats.drawCalls++;
                                        slot = 0;
                                        break;
                                    }
                                }
                                float slotCount = slot;
                                if (slotCount > 0.0F) {
                                    int lightCountLoc = attrs.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, slotCount);
                                    }
                                    if (subVertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += subVertex.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, subVertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    passLights++;
                                }
                                if (passLights == 0) {
                                    int lightCountLoc = attrs.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0.0F);
                                    }
                                    if (subVertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += subVertex.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, subVertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                }
                                textureUnit -= boundTextures;
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.enable(GLES20.GL_CULL_FACE);
                                }
                                releaseSkeleton(drawBatch);
                                releaseVertexAttributes(subState);
                                setRenderFlag(attrs, 0);
                                GlFacade.resetState();
                            }
                        }
                    }

                    // Vertices attached directly to the material with their own matrices
                    if (currentMaterial.isInstanced()) {
                        for (int vertexIndex = 0; vertexIndex < currentMaterial.getInstanceCount(); vertexIndex++) {
                            Vertex extraVertex = currentMaterial.getInstanceVertex(vertexIndex);
                            if (extraVertex == null) {
                                continue;
                            }
                            float[] extraMatrix = currentMaterial.getInstanceMatrix(vertexIndex);
                            if (!currentCamera.acceptsMaterial(currentMaterial, extraVertex)
                                    || !currentCamera.isVertexVisible(extraVertex, extraMatrix)) {
                                continue;
                            }
                            if (!passApplied) {
                                pass.applyPass(currentMaterial, binder, program,
                                        applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix,
                                                worldMatrix, currentCamera, currentCameraPosition, program,
                                                currentMaterial, attrs, params, camNear, camFar, 0, 0.0F),
                                        attrs, currentCamera);
                                passApplied = true;
                            }
                            int modelMatrixLoc = attrs.modelMatrixLocation;
                            if (modelMatrixLoc >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, extraMatrix, 0);
                            }
                            NativeIntBuffer buffer = extraVertex.getTriangles();
                            int slot = 0;
                            int passLights = 0;
                            int boundTextures = 0;
                            for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                Light light = activeLights.get(lightIndex);
                                if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInView(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case Sun:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    -light.getDirection().getX(), -light.getDirection().getY(),
                                                    -light.getDirection().getZ());
                                        }
                                        if (attrs.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                            false, light.viewProjectionMatrix, 0);
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                            light.getMinBias(), light.getMaxBias(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallback;
                                                    }
                                                    bindTextureUnit(textureUnit, shadowTex,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case Spot:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot),
                                                    light.getDirection().getX(), light.getDirection().getY(),
                                                    light.getDirection().getZ());
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), light.getDistance(),
                                                    light.getInnerCos(), light.getOuterCos(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                            false, light.viewProjectionMatrix, 0);
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                            light.getMinBias(), light.getMaxBias(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallback;
                                                    }
                                                    bindTextureUnit(textureUnit, shadowTex,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case Point:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        if (slot < 2) {
                                            if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                        attrs.shadowMaps.getElementLocation(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                            if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attrs.lightColors.isElementPresent(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(attrs.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                            light.color.getGreenFloat(), light.color.getBlueFloat(), intensity * light.color.getAlphaFloat());
                                }
                                passLights++;
                                slot++;
                                if (slot >= GpuCaps.getMaxLights()) {
                                    int lightCountLoc = attrs.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0);
                                    }
                                    if (extraVertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += extraVertex.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, extraVertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float slotCount = slot;
                            if (slotCount > 0.0F) {
                                int lightCountLoc = attrs.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, slotCount);
                                }
                                if (extraVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += extraVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, extraVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                                passLights++;
                            }
                            if (passLights == 0) {
                                int lightCountLoc = attrs.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0.0F);
                                }
                                if (extraVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += extraVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, extraVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                            }
                            textureUnit -= boundTextures;
                            GlFacade.resetState();
                        }
                    }
                    pass.prepareMaterial(currentMaterial, binder, program, textureUnit, attrs, currentCamera);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                shaderObjectRef.finishRender();
            }
            ScriptBridge.apply(geometrySample);

            // Transparent pass
            if (ScriptBridge.isEnabled()) {
                transparentSample = ScriptBridge.find("Transparent");
            }
            for (int i = 0; i < renderables.size(); i++) {
                Renderable model = renderables.get(i);
                if (model != null) {
                    Material currentMaterial = model.getMaterial();
                    if (currentMaterial != null) {
                        MaterialBinding binding = currentMaterial.binding;
                        if (binding != null && binding.isReady()) {
                            ShaderBinder binder = binding.getBinder();
                            Objects.requireNonNull(binder, "Shader binder can't be null");
                            if (!binder.isHidden() && binder.isTransparent()) {
                                renderMaterial(currentMaterial, currentCamera, ALWAYS_VISIBLE, itemSink);
                            }
                        }
                    }
                }
            }
            List<TransparentDraw> draws = transparentDraws;
            if (!draws.isEmpty()) {
                Collections.sort(draws, (first, second) -> compareDepthAscending(first, second));
            }
            for (int i = draws.size() - 1; i >= 0; i--) {
                TransparentDraw draw = transparentDraws.get(i);
                Material drawMaterial = draw.material;
                Vertex drawVertex = draw.vertex;
                boolean dualFace = draw.dualFace;
                float[] drawMatrix = draw.matrix;
                MaterialBinding binding = drawMaterial.binding;
                ShaderBinder binder = binding.getBinder();
                ShaderPass pass = materialPass;
                RenderShader shaderObjectRef = binding.shader;
                if (!shaderObjectRef.compile()) {
                    continue;
                }
                try {
                    ShaderProgram program = shaderObjectRef.getProgram();
                    ShaderUniforms attrs = shaderObjectRef.getAttributeSet();
                    ShaderParams params = shaderObjectRef.getUniformSet();
                    textureUnit = applyCameraUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                            currentCamera, currentCameraPosition, program, drawMaterial, attrs, params,
                            camNear, camFar, 0, 0.0F);
                    textureUnit = pass.applyPass(drawMaterial, binder, program, textureUnit, attrs, currentCamera);
                    SkinnedModelRenderer skinned = draw.skinnedRenderer;
                    if (skinned != null) {
                        if (currentCamera.isVertexVisible(drawVertex, skinned.getRenderMatrix())) {
                            if (skinned.dualFaceRenderer) {
                                GlFacade.disable(GLES20.GL_CULL_FACE);
                            }
                            int modelMatrixLoc = attrs.modelMatrixLocation;
                            if (modelMatrixLoc >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, drawMatrix, 0);
                            }
                            NativeIntBuffer buffer = drawVertex.getTriangles();
                            int slot = 0;
                            int passLights = 0;
                            int boundTextures = 0;
                            for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                Light light = activeLights.get(lightIndex);
                                if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInView(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case Sun:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    -light.getDirection().getX(), -light.getDirection().getY(),
                                                    -light.getDirection().getZ());
                                        }
                                        if (attrs.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                            false, light.viewProjectionMatrix, 0);
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                            light.getMinBias(), light.getMaxBias(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallback;
                                                    }
                                                    bindTextureUnit(textureUnit, shadowTex,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case Spot:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot),
                                                    light.getDirection().getX(), light.getDirection().getY(),
                                                    light.getDirection().getZ());
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), light.getDistance(),
                                                    light.getInnerCos(), light.getOuterCos(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                            false, light.viewProjectionMatrix, 0);
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                            light.getMinBias(), light.getMaxBias(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallback;
                                                    }
                                                    bindTextureUnit(textureUnit, shadowTex,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case Point:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        if (slot < 2) {
                                            if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                bindTextureUnit(textureUnit, DefaultTextures.fallback,
                                                        attrs.shadowMaps.getElementLocation(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                            if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attrs.lightColors.isElementPresent(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(attrs.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                            light.color.getGreenFloat(), light.color.getBlueFloat(), intensity * light.color.getAlphaFloat());
                                }
                                passLights++;
                                slot++;
                                if (slot >= GpuCaps.getMaxLights()) {
                                    int lightCountLoc = attrs.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0);
                                    }
                                    if (drawVertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += drawVertex.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, drawVertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float slotCount = slot;
                            if (slotCount > 0.0F) {
                                int lightCountLoc = attrs.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, slotCount);
                                }
                                if (drawVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += drawVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, drawVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                                passLights++;
                            }
                            if (passLights == 0) {
                                int lightCountLoc = attrs.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0.0F);
                                }
                                if (drawVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += drawVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, drawVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                            }
                            textureUnit -= boundTextures;
                            if (skinned.dualFaceRenderer) {
                                GlFacade.enable(GLES20.GL_CULL_FACE);
                            }
                            resetCaches();
                        }
                    } else {
                        ModelRenderer modelRenderer = draw.modelRenderer;
                        if (modelRenderer.flagged || currentCamera.isVertexVisible(drawVertex, modelRenderer.getRenderMatrix())) {
                            BatchState vertexState = bindVertex(drawVertex, attrs);
                            ModelBatch modelBatch = prepareDisabled(attrs);
                            if (dualFace) {
                                GlFacade.disable(GLES20.GL_CULL_FACE);
                            }
                            int modelMatrixLoc = attrs.modelMatrixLocation;
                            if (modelMatrixLoc >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, drawMatrix, 0);
                            }
                            NativeIntBuffer buffer = drawVertex.getTriangles();
                            int slot = 0;
                            int passLights = 0;
                            int boundTextures = 0;
                            for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                Light light = activeLights.get(lightIndex);
                                if (!currentCamera.acceptsLight(light)) {
                                    continue;
                                }
                                if (!currentCamera.isLightInView(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case Sun:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    -light.getDirection().getX(), -light.getDirection().getY(),
                                                    -light.getDirection().getZ());
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                            false, light.viewProjectionMatrix, 0);
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                            light.getMinBias(), light.getMaxBias(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallback;
                                                    }
                                                    bindTextureUnit(textureUnit, shadowTex,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    case Spot:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirections.getElementLocation(slot),
                                                    light.getDirection().getX(), light.getDirection().getY(),
                                                    light.getDirection().getZ());
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot), light.getDistance(),
                                                    light.getInnerCos(), light.getOuterCos(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (attrs.shadowMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(slot), 1,
                                                            false, light.viewProjectionMatrix, 0);
                                                }
                                                if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot),
                                                            light.getMinBias(), light.getMaxBias(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowFramebuffer;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isLoaded(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowFramebuffer.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallback;
                                                    }
                                                    bindTextureUnit(textureUnit, shadowTex,
                                                            attrs.shadowMaps.getElementLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else if (attrs.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParams.getElementLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    case Point:
                                        if (attrs.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositions.getElementLocation(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightParams.getElementLocation(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attrs.lightColors.isElementPresent(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(attrs.lightColors.getElementLocation(slot), light.color.getRedFloat(),
                                            light.color.getGreenFloat(), light.color.getBlueFloat(), intensity * light.color.getAlphaFloat());
                                }
                                passLights++;
                                slot++;
                                if (slot >= GpuCaps.getMaxLights()) {
                                    int lightCountLoc = attrs.lightCountLocation;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0);
                                    }
                                    if (drawVertex.hasTriangleCount()) {
                                        Renderer.FrameStats.triangleCount += drawVertex.getTriangleCount();
                                        buffer.drawElements(GL_TRIANGLES, drawVertex.getTriangleCount() * 3);
                                    } else {
                                        Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                        buffer.drawElements(GL_TRIANGLES);
                                    }
                                    Renderer.FrameStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float slotCount = slot;
                            if (slotCount > 0.0F) {
                                int lightCountLoc = attrs.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, slotCount);
                                }
                                if (drawVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += drawVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, drawVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                                passLights++;
                            }
                            if (passLights == 0) {
                                int lightCountLoc = attrs.lightCountLocation;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0.0F);
                                }
                                if (drawVertex.hasTriangleCount()) {
                                    Renderer.FrameStats.triangleCount += drawVertex.getTriangleCount();
                                    buffer.drawElements(GL_TRIANGLES, drawVertex.getTriangleCount() * 3);
                                } else {
                                    Renderer.FrameStats.triangleCount += buffer.size() / 3;
                                    buffer.drawElements(GL_TRIANGLES);
                                }
                                Renderer.FrameStats.drawCalls++;
                            }
                            textureUnit -= boundTextures;
                            if (dualFace) {
                                GlFacade.enable(GLES20.GL_CULL_FACE);
                            }
                            if (vertexState != null) {
                                releaseVertexAttributes(vertexState);
                            }
                            if (modelBatch != null) {
                                releasePass(modelBatch);
                            }
                            resetCaches();
                        }
                    }
                    pass.prepareMaterial(drawMaterial, binder, program, textureUnit, attrs, currentCamera);
                    GlFacade.resetState();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                shaderObjectRef.finishRender();
            }
            transparentDraws.clear();
            ScriptBridge.apply(transparentSample);
            ScriptBridge.apply(difSample);
            GlFacade.depthFunc(GLES20.GL_LEQUAL);
        }
        lightingEnabled[0] = enabled;
    }
}
