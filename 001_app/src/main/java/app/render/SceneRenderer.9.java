package app.render;

import JAVARuntime.GizmoElement;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;

import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.scene2.EngineState;
import app.terrain.TerrainRenderer;
import scene.MaterialManager;
import scene.Renderable;
import java.util.ArrayList;
import java.util.List;

import org.jme3.math.Vector4f;

import render.gpu.TriangleIndices;
import render.skybox.AtmosSkyboxRenderer;
import render.skybox.SimpleSkyboxRenderer;
import shader.ShaderProgram;
import app.shader3.ShaderBinder;
import shading.VisualContext;

public abstract class SceneRenderer {


    /** Per-frame state shared by the render passes. */
    public static class RenderContext{
        public World world;
        public Camera camera;
        public Vector3 cameraPosition;
        public float[] viewMatrix, projectionMatrix, normalMatrix, worldMatrix;
        public List<Renderable> renderables;
        public List<HPOPV2> hpopComponents;
        public List<STerrain> terrains;
        public List<GizmoElement> gizmos;

        /**
         * Always one element long; the array reference is final, but its entry can still change.
         */
        public final boolean[] visibilityFlags = new boolean[1];

        public RenderContext() {}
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
                EngineState.current.getLightSettings();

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
                        MaterialManager.getAll(),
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
                        MaterialManager.getAll(),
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
                        MaterialManager.getAll(),
                        _world);
            }else
            lightCache.onShow();
            atmosphereRenderer.onShow();
        }
        ScriptBridge.apply(sample);
    }

    public interface ModelDrawer {

    void drawModel(
            ModelRenderer model_,
            Material material__,
            Vertex vertices_,
            float[] transform_,
            float transparency_,
            boolean translucentFirePass_);

    void drawSkinned(
            SkinnedModelRenderer model_,
            Material material_,
            Vertex vertices_,
            float[] matrixData_,
            float transparency_,
            boolean translucentFirePass_);
}

    public interface ShaderPass {

    int applyPass(Material material_, ShaderBinder binder_, ShaderProgram activeProgram, int pass_,
                         VisualContext context_,
                         Camera camera_);

    void prepareMaterial(Material material_, ShaderBinder binder_, ShaderProgram behaviour_, int passCount_,
                        VisualContext context_, Camera camera_);
}

    public interface RenderFilter {
    boolean acceptsSkinned(SkinnedModelRenderer model_);

    boolean acceptModel(ModelRenderer model_);
}

    /**
     * Accepts every plain and skinned model, so filtering with it never drops anything.
     */
    public static final RenderFilter ALWAYS_VISIBLE = new RenderFilter() {

    @Override
    public boolean acceptsSkinned(SkinnedModelRenderer model_) {
        return true;
    }

    @Override
    public boolean acceptModel(ModelRenderer model_) {
        return true;
    }
};

    /**
     * This is separate from context.world, which is the world the skybox pass actually receives.
     */
    public static World world;

    public static final TriangleIndices batch = new TriangleIndices();
    public static final TerrainRenderer lightPass = new TerrainRenderer();
    /**
     * Each skybox renderer is a single static instance shared across all frames and cameras.
     */
    public static final SimpleSkyboxRenderer lightCache = new SimpleSkyboxRenderer();
    public static final AtmosSkyboxRenderer atmosphereRenderer = new AtmosSkyboxRenderer();
    public static final List<Light> lights = new ArrayList<>();
    /**
     * This list, not lights, is the one handed to both skybox renderers.
     */
    public static final List<Light> activeLights = new ArrayList<>();
    public static final float ZERO_OFFSET = 0f;
    public static final float QUARTER_OFFSET = 0.25f;
    /**
     * One scratch vector shared by all callers; each use overwrites whatever the last one left in
     * it.
     */
    public static final Vector4f tempVector = new Vector4f();

    /**
     * One shared instance feeds every static pass, so its fields must be filled for the frame
     * before any render method is called.
     */
    public static final RenderContext context = new RenderContext();
}
