package app.render;

import JAVARuntime.GizmoElement;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.Chunk;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.Region;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Engine.World.World;
import app.geometry.Matrix4;
import app.gl30.GlFacade;
import render.gpu.BatchState;
import render.gpu.ModelBatch;
import render.gpu.TriangleIndices;
import hpop.ChunkGroup;
import hpop.MaterialEntry;
import materials.MaterialBinding;
import scene.Renderable;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import shader.ShaderProgram;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderParams;
import app.shader3.ShaderUniforms;
import render.skybox.SimpleSkyboxRenderer;
import stats.RenderStats;
import app.terrain.TerrainRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class SceneRenderer {

    public static final float ZERO_OFFSET = 0.0f;
    public static final float QUARTER_OFFSET = 0.25f;

    public static World world;
    public static int drawCount;
    public static int batchCount;

    /**
     * Render filter that accepts every model.
     */
    public static final RenderFilter ALWAYS_VISIBLE = new RenderFilter() {
        @Override
        public boolean acceptModel(ModelRenderer model) {
            return true;
        }

        @Override
        public boolean acceptsSkinned(SkinnedModelRenderer mr) {
            return true;
        }
    };
    public static final TriangleIndices batch = new TriangleIndices();

    public static final TerrainRenderer lightPass = new TerrainRenderer();
    public static final SimpleSkyboxRenderer lightCache = new SimpleSkyboxRenderer();
    public static final List<Light> lights = new ArrayList<>();
    public final static List<Light> shadowLights = new ArrayList<>();
    public static final List<Light> activeLights = new ArrayList<>();

    public static final Matrix4 defaultTexture = new Matrix4();
    public static boolean rendering = false;
    public static final RenderContext context = new RenderContext();

    public interface RenderFilter {
        boolean acceptModel(ModelRenderer model);

        boolean acceptsSkinned(SkinnedModelRenderer mr);
    }

    public interface ModelDrawer {
        void drawSkinned(SkinnedModelRenderer model, Material material, Vertex attributes, float[] worldMatrix, float shininess, boolean invertV);

        void drawModel(ModelRenderer model, Material material, Vertex attributes, float[] worldMatrix, float shininess, boolean invertV);
    }

    public interface ShaderPass {
        int applyPass(Material material, ShaderBinder p_binder, ShaderProgram program, int sun, ShaderUniforms uniforms, Camera camera);

        void prepareMaterial(Material material, ShaderBinder binder, ShaderProgram program, int lights, ShaderUniforms uniforms, Camera camera);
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
        float[] projectionMatrix = ctx.projectionMatrix;
        float[] viewProjectionMatrix = ctx.viewProjectionMatrix;
        float[] normalMatrix = ctx.normalMatrix;
        List<Renderable> models = ctx.renderables;
        List<HPOPV2> hpops = ctx.hpops;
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
                List<MaterialEntry> matInfoList = hpop.getMaterials();
                for (int f = 0; f < matInfoList.size(); f++) {
                    MaterialEntry matInfo = matInfoList.get(f);
                    Material material = matInfo.getMaterial();
                    MaterialBinding binding = material.shaderBinding;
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
                                if (shader.isCompiled()) {
                                    try {
                                        ShaderProgram program = shader.getProgram();
                                        ShaderUniforms shaderUniforms = shader.getUniforms();
                                        ShaderParams shaderParams = shader.getParams();
                                        float near = camera.getNearPlane();
                                        float far = camera.getFarPlane();
                                        // The returned count is passed on as the count argument of
                                        // applyPass.
                                        int matCount = applyCameraUniforms(viewMatrix, projectionMatrix, viewProjectionMatrix, normalMatrix, camera, eyePosition, program, material, shaderUniforms, shaderParams, near, far, 0, ZERO_OFFSET);
                                        materialPass.applyPass(material, sb, program, matCount, shaderUniforms, camera);
                                        for (int r = 0; r < hpop.getRegionCount(); r++) {
                                            Region region = hpop.getRegion(r);
                                            // Skip regions beyond the configured render distance.
                                            if (hpop.usesMaxRenderDistance()) {
                                                float maxRenderDistance = hpop.maxRenderDistance;
                                                Vector3 v = camera.getPosition();
                                                // Squared distances avoid a square root: with
                                                // maxRenderDistance 100 the limit is 10000, so a
                                                // region centre 120 away (14400) is skipped and one
                                                // exactly 100 away is drawn.
                                                float distance = region.getCenter().distanceSquared(v);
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
                                                    ChunkGroup group = chunk.getGroup(g);
                                                    // Groups match by Material instance identity, not by
                                                    // equals.
                                                    if (group.getMaterial() == material) {
                                                        Vertex vertex = group.getVertex();
                                                        // Groups without vertex data are skipped and not
                                                        // counted as draw calls.
                                                        if (vertex != null && vertex.getData() != null) {
                                                            if (camera.isVertexVisible(vertex)) {
                                                                // Counted once per visible group, before binding.
                                                                RenderStats.drawCalls++;
                                                                BatchState vao = bindVertex(vertex, shaderUniforms);
                                                                ModelBatch batch = prepareDisabled(shaderUniforms);
                                                                // 2884 is GL_CULL_FACE
                                                                if (hpop.dualFaceRenderer)
                                                                    GlFacade.disable(2884);
                                                                drawVertexWithMatrix(shaderUniforms, vertex, Matrix4.worldMatrix());
                                                                if (hpop.dualFaceRenderer)
                                                                    GlFacade.enable(2884);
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

    /**
     * Per-frame inputs for the render passes, filled by the caller; the lists are read as given
     * and never copied here.
     */
    public static class RenderContext {
        public World world;
        public Camera camera;
        public Vector3 cameraPosition;
        public float[] viewMatrix;
        public float[] projectionMatrix;
        public float[] viewProjectionMatrix;
        public float[] normalMatrix;
        public List<Renderable> renderables;
        public List<HPOPV2> hpops;
        public List<STerrain> terrains;

        public List<GizmoElement> gizmos;
        public final boolean[] visibilityFlags = new boolean[1];

        public RenderContext() {}
    }

}
