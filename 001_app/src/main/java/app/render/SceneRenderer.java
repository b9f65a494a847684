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

import app.terrain.TerrainRenderer;
import app.geometry.Matrix4;
import app.scene.Renderable;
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

import org.jme3.math.Vector4f;

public abstract class SceneRenderer {

    public static final Matrix4 defaultTexture = new Matrix4();

    public static boolean rendering = false;

    /**
     * Binds through the given ShaderBinder and returns whatever bindMaterial returns; the camera
     * argument is not used.
     */
    public static final ShaderPass materialPass = new ShaderPass() {
        @Override
        public int applyPass(Material m, ShaderBinder b, ShaderProgram sp, int slot, ShaderUniforms r, Camera cam) {
            return b.bindMaterial(m, sp, slot, r);
        }

        @Override
        public void prepareMaterial(Material m, ShaderBinder b, ShaderProgram sp, int slot, ShaderUniforms r, Camera cam) {
            // Only the binder is touched; the material, shader, slot and uniforms are ignored when
            // preparing.
            b.prepare();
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
        public void drawModel(ModelRenderer mr, Material m, Vertex v, float[] trisOverride, float distance, boolean isShadowPass) {
            // Nothing is drawn here; each call records a new TransparentDraw holding the distance
            // and shadow flag, so one object is allocated per queued draw.
            getPasses().add(new TransparentDraw(
                    mr, m, v, trisOverride, distance, isShadowPass));
        }

        @Override
        public void drawSkinned(SkinnedModelRenderer smr, Material m, Vertex v, float[] trisOverride, float distance, boolean isShadowPass) {
            getPasses().add(new TransparentDraw(
                    smr, m, v, trisOverride, distance, isShadowPass));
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
                ShaderProgram shader, int flags,
                ShaderUniforms uniforms,
                Camera camera);

        void prepareMaterial(Material material, ShaderBinder binder,
                ShaderProgram shader, int flags,
                ShaderUniforms uniforms,
                Camera camera);
    }

    public interface ModelDrawer {
        void drawModel(ModelRenderer renderer, Material material, Vertex vertex,
                float[] trisOverride, float distance, boolean isShadowPass);

        void drawSkinned(SkinnedModelRenderer renderer, Material material, Vertex vertex,
                float[] trisOverride, float distance, boolean isShadowPass);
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

    public static int drawCount;
    public static int batchCount;

    /**
     * One shared context for all callers; its fields start null and renderScene reads them without
     * checks, so they must be filled in first.
     */
    public static final RenderContext context = new RenderContext();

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

}
