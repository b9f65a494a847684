package app.render;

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

import display.ScreenInfo;
import app.scene2.EngineState;
import app.font.LabelRenderer;
import app.geometry.Matrix4;
import app.gl30.GlFacade;

import render.gpu.BatchState;
import render.gpu.ModelBatch;
import render.gpu.TransparentDraw;
import render.gpu.TriangleIndices;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import materials.MaterialManager;
import materials.Renderable;
import app.outline.OutlineRenderer;
import app.scene.GameObjectUtils;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.shader3.ShaderUniforms;

import render.skybox.AtmosSkyboxRenderer;
import render.skybox.SimpleSkyboxRenderer;

import app.render2.Framebuffer;
import app.terrain.TerrainRenderer;
import app.wireframe.WireframeRenderer;

public abstract class SceneRenderer {

    public static final float ZERO_OFFSET = 0.0f;
    public static final float QUARTER_OFFSET = 0.25f;

    public static World world;
    public static int drawCount;
    public static int batchCount;

    /**
     * This filter accepts every model and skinned renderer, for calls to renderMaterial that need
     * no filtering.
     */
    public static final SceneRenderer.RenderFilter ALWAYS_VISIBLE =
            new SceneRenderer.RenderFilter() {
                @Override
                public boolean acceptsSkinned(SkinnedModelRenderer skinned) {
                    return true;
                }

                @Override
                public boolean acceptModel(ModelRenderer model) {
                    return true;
                }
            };

    public static final TriangleIndices batch = new TriangleIndices();
    public static final TerrainRenderer lightPass = new TerrainRenderer();
    public static final SimpleSkyboxRenderer lightCache = new SimpleSkyboxRenderer();
    public static final AtmosSkyboxRenderer atmosphereRenderer = new AtmosSkyboxRenderer();

    public static final List<Light> lights = new ArrayList<>();
    public static final List<JAVARuntime.Light> runtimeLights = new ArrayList<>();
    public static final List<Light> shadowLights = new ArrayList<>();
    public static final List<Light> activeLights = new ArrayList<>();

    public static final List<TransparentDraw> transparentDraws = new ArrayList<>();
    public static final Matrix4 defaultTexture = new Matrix4();

    public static boolean rendering = false;
    public final static SceneRenderer.RenderContext context = new SceneRenderer.RenderContext();

    /**
     * A target is built, resized, cleared, flagged for clearing and given a viewport only when
     * cached is null. An existing target is returned as it is, and the size arguments are ignored.
     */
    public static Framebuffer createRenderTarget(int viewportX, int viewportY, int width, int height,
            int resolutionPercent, Framebuffer cached, int sampleCount, boolean hasDepth) {
        Framebuffer fb = cached;
        if (fb == null) {
            fb = new Framebuffer(width, height, resolutionPercent, sampleCount, hasDepth);
            fb.resize(width, height, resolutionPercent);

            GlFacade.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Color buffer bit, plus the depth buffer bit when a depth buffer is used
            GlFacade.clear(hasDepth ? 16640 : 16384);

            fb.needsClear = true;
            fb.setViewport(viewportX, viewportY);
        }

        return fb;
    }

    public static int compareDepthAscending(TransparentDraw lhs, TransparentDraw rhs) {
        return Float.compare(lhs.depth, rhs.depth);
    }

    public static int compareDepthDescending(TransparentDraw lhs, TransparentDraw rhs) {
        return Float.compare(lhs.depth, rhs.depth);
    }

    public static void reset() {
        rendering = false;
        atmosphereRenderer.clearNoiseTexture();
        lightCache.onHide();
        lightPass.onStart();
    }

    public static void renderCamera(Camera camera) {
        final World world = EngineState.currentWorld;
        if (world == null) {
            return;
        }

        world.update();
        Renderer.FrameStats.Counter.reset();

        // The world is updated and the frame counter reset before the camera check, so that work
        // happens even for a null, disabled or dead camera.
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
            // proj takes the inverse view matrix and normal takes the frustum matrix; downstream
            // passes receive these under the names given here.
            final float[] proj = camera.getInverseViewMatrix();
            final float[] normal = camera.getFrustumMatrix();
            final float[] world2 = camera.getInverseFrustumMatrix();
            final Vector3 cam = camera.getPosition();

            defaultTexture.setMatrix(view);
            // drawCount and batchCount hold the screen width and height set by renderWorld.
            Framebuffer fb = createRenderTarget(drawCount, batchCount, renderW, renderH, pct,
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
                    if (light.getLightType() != Light.LightType.Sun || !light.isShadowCasting()) {
                        continue;
                    }
                    // A light with no visible output is skipped, e.g. intensity 2 with a black
                    // color gives 2 * 0 = 0.
                    if (light.intensity * light.color.luminance() <= 0.0f) {
                        continue;
                    }
                    if (!camera.isLightVisible(light) || !camera.isLightInRange(light)) {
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
                        if (light.getLightType() != Light.LightType.Spot || !light.isShadowCasting()) {
                            continue;
                        }
                        if (light.intensity * light.color.luminance() <= 0.0f) {
                            continue;
                        }
                        if (!camera.isLightVisible(light) || !camera.isLightInRange(light)) {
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
            fb.resize(renderW, renderH, pct);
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
            context.cameraPosition = cam;
            context.viewMatrix = view;
            context.projectionMatrix = proj;
            context.normalMatrix = normal;
            context.worldMatrix = world2;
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

            LabelRenderer.drawLabels(normal, view, camera);

            if (textProfile != null) {
                GlFacade.finish();
            }
            ScriptBridge.apply(textProfile);

            ProfilerSample wireProfile = null;
            if (ScriptBridge.isEnabled()) {
                wireProfile = ScriptBridge.find("Wireframe");
            }

            WireframeRenderer.render(camera, normal, view);

            if (wireProfile != null) {
                GlFacade.finish();
            }
            ScriptBridge.apply(wireProfile);

            ProfilerSample outlineProfile = null;
            if (ScriptBridge.isEnabled()) {
                outlineProfile = ScriptBridge.find("Outline");
            }

            OutlineRenderer.render(camera, normal, view);

            if (outlineProfile != null) {
                GlFacade.finish();
            }
            ScriptBridge.apply(outlineProfile);

            fb.setViewport(drawCount, batchCount);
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
        // The flag array is shared by the geometry and final passes. It is reset each pass so a
        // value from an earlier camera does not carry over.
        final boolean[] light = context.visibilityFlags;
        light[0] = false;

        renderGeometry(light);
        renderHpops();
        renderScene();
        renderSkybox();
        renderScene2();
        renderParticles();
        readContext();
        renderFinalPass(light);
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
                if (!model.renderable || !camera.isRendererVisible(model) || !filter.acceptModel(model)) {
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
                if (!skinned.renderable || !camera.isSkinnedVisible(skinned)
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
            if (matrix == null || !camera.isMaterialVertexVisible(material, vertex)) {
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
        drawCount = ScreenInfo.getWidth();
        batchCount = ScreenInfo.getHeight();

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
        List<Light> worldLights = Renderer.RenderLists.lights;
        for (int i = 0; i < worldLights.size(); i++) {
            Light light = worldLights.get(i);
            if (light.intensity * light.color.luminance() <= 0.0f) {
                continue;
            }

            runtimeLights.add((JAVARuntime.Light) light.getNativeComponent());
            lights.add(light);
        }

        ProfilerSample cameraProfile = null;
        if (ScriptBridge.isEnabled()) {
            cameraProfile = ScriptBridge.find("Cameras loop");
        }
        List<Camera> worldCameras = Renderer.RenderLists.cameras;
        for (int i = 0; i < worldCameras.size(); i++) {
            renderCamera(worldCameras.get(i));
        }
        ScriptBridge.apply(cameraProfile);

        world = null;
        // Framebuffers queued by each renderCamera are flushed once, after every camera has
        // rendered.
        Renderer.DeferredQueue.flushDeferred();
    }

    public interface RenderFilter {
        boolean acceptsSkinned(SkinnedModelRenderer skinned);

        boolean acceptModel(ModelRenderer model);
    }

    /**
     * For instanced draws, model is null and distance is 0.
     */
    public interface ModelDrawer {
        void drawModel(ModelRenderer model, Material material, Vertex vertex, float[] matrix,
                float distance, boolean cullingDistance);

        void drawSkinned(SkinnedModelRenderer skinned, Material material, Vertex vertex,
                float[] matrix, float distance, boolean cullingDistance);
    }

    /**
     * A single shared instance is overwritten for each camera, so values from it are valid only
     * during that camera's renderObjects call.
     */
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
         * The array is final with length 1, so passes can write the flag through the shared
         * reference.
         */
        public final boolean[] visibilityFlags = new boolean[1];

        public RenderContext() {}
    }
}
