package app.render;

import JAVARuntime.GizmoElement;
import JAVARuntime.RenderableObject;
import JAVARuntime.RenderableVertex;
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
import com.evnerio.granny7.Engines.Graphics.RuntimeShading.MaterialShader;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import app.ref.DefaultTextures;
import app.render2.Framebuffer;
import app.geometry.Matrix4;
import app.gl30.GlFacade;
import gpu.GeometryBinding;
import render.gpu.GpuCaps;
import gpu.ModelBinding;
import gpu.SkinBinding;
import render.gpu.TransparentDraw;
import render.gpu.TriangleIndices;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import materials.ShaderSource;
import org.jme3.math.Vector4f;
import profiler.Profiler;
import app.script.ProfilerSample;
import scene.RenderEntry;
import scene.Renderable;
import settings.ShadingSettings;
import shader.ShaderProgram;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderParams;
import app.shader3.ShaderUniforms;
import skinning.SkinnedPart;
import render.skybox.SimpleSkyboxRenderer;
import stats.EngineStats;
import app.terrain.TerrainRenderer;
import texture.Texture2;

/**
 * Static shared state and the forward geometry pass. All lists, counters and the context are
 * static and changed in place, so concurrent calls would share and overwrite the same state.
 */
public abstract class SceneRenderer {

    public static final float ZERO_OFFSET = 0.0F;
    public static final float QUARTER_OFFSET = 0.25F;

    public static World world;
    public static int drawCount;
    public static int batchCount;

    /**
     * Accepts every renderer, so exclusion comes only from the camera checks and enabled flags.
     */
    public static final RenderFilter ALWAYS_VISIBLE = new RenderFilter() {
        @Override
        public boolean acceptsSkinned(SkinnedModelRenderer renderer) {
            return true;
        }

        @Override
        public boolean acceptModel(ModelRenderer renderer) {
            return true;
        }
    };

    public static final TriangleIndices batch = new TriangleIndices();
    public static final TerrainRenderer lightPass = new TerrainRenderer();
    public static final SimpleSkyboxRenderer lightCache = new SimpleSkyboxRenderer();
    public static final List<Light> lights = new ArrayList<>();
    /**
     * Lights handed to material shaders in the runtime shading branch.
     */
    public static final List<JAVARuntime.Light> runtimeLights = new ArrayList<>();
    public static final List<Light> shadowLights = new ArrayList<>();
    /**
     * Every fixed-pipeline draw walks these lights in list order. A light's position among the
     * visible ones picks its uniform slot, and only the first two slots receive shadow data.
     */
    public static final List<Light> activeLights = new ArrayList<>();
    public static final List<TransparentDraw> transparentDraws = new ArrayList<>();
    public static final Vector4f tempVector = new Vector4f();
    public static final Matrix4 defaultTexture = new Matrix4();
    public static boolean rendering = false;
    /**
     * The single context read by renderGeometry. Its camera and renderables must be set before the
     * call: a null camera fails at getNearPlane and a null list at the loop.
     */
    public static final RenderContext context = new RenderContext();

    /**
     * Returning false skips a renderer in every pass that consults the filter: base, LOD, whole
     * skinned and part skinned renderers, and model renderers sent to runtime shaders. Static
     * geometry never consults it.
     */
    public interface RenderFilter {
        boolean acceptsSkinned(SkinnedModelRenderer renderer);
        boolean acceptModel(ModelRenderer renderer);
    }

    /**
     * applyPass runs at most once per material visit, just before the first draw. It receives the
     * next free texture unit and returns the next free one after its own bindings. prepareMaterial
     * runs once after a bound material's draws, even when nothing was drawn.
     */
    public interface ShaderPass {
        void prepareMaterial(Material material, ShaderBinder binder, ShaderProgram shader, int textureUnit, ShaderUniforms shaderParams, Camera camera);
        int applyPass(Material material, ShaderBinder binder, ShaderProgram shader, int textureUnit, ShaderUniforms shaderParams, Camera camera);
    }

    public interface ModelDrawer {
        void drawModel(ModelRenderer renderer,
                       Material material,
                       Vertex geometry,
                       float[] projectionMatrix,
                       float opacity,
                       boolean texturingDisabled);

        void drawSkinned(SkinnedModelRenderer renderer,
                         Material material,
                         Vertex geometry,
                         float[] projectionMatrix,
                         float opacity,
                         boolean skeletonInverted);
    }

	/**
	 * Per-frame inputs for renderGeometry. The enclosing class reads its private fields directly,
	 * and they must be filled before each call.
	 */
	private static class RenderContext {
		private World world;
		private final boolean[] visibilityFlags = new boolean[1];
		private Camera camera;
		private Vector3 cameraPosition;
		private float[] viewMatrix;
		private float[] projectionMatrix;
		private float[] normalMatrix;
		private float[] worldMatrix;
		private List<Renderable> renderables;
		private List<HPOPV2> hpopModels;
		private List<STerrain> terrains;
		private List<GizmoElement> gizmos;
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
        ProfilerSample sample = Profiler.isEnabled() ? Profiler.begin("Geometry") : null;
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
                // If the shader has errors or runtime shading is off, the material draws nothing
                // in this pass.
                if (!materialShader.hasErrors() && ShadingSettings.isRuntimeShadingEnabled()) {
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
                                    ModelRenderer renderer = (ModelRenderer) entry.getModelRenderers().get(r);
                                    // Only base-geometry model renderers are handed over.
                                    // Renderers with an active LOD are left out, and skinned and
                                    // static geometry never reach the runtime shader.
                                    if (renderer != null && renderer.enabled && camera.canRenderModel(renderer)
                                            && filter.acceptModel(renderer)
                                            && renderer.getLod(camera, cameraPosition) == null) {
                                        // Frustum visibility is recorded, not used to skip. Culled
                                        // renderers are still handed over with visible set to
                                        // false.
                                        boolean visible = renderer.ignoreFrustum
                                                || camera.isInFrustum(geometry, renderer.getRenderMatrix());
                                        float[] renderMatrix = renderer.getRenderMatrix();
                                        vertex.addObject(new RenderableObject(renderer.toJAVARuntime(), renderMatrix, visible));
                                    }
                                }
                            }
                        }
                    }
                    // This branch lights with runtimeLights; activeLights is not used here.
                    material.materialShader.render(camera, list, runtimeLights);
                }
                continue;
            }
            ShaderSource source = material.shaderSource;
            if (source == null) {
                // The material is skipped after logging; the message text is printed as it stands.
                System.out.println("Material shader is not present! 2287 " + material.name);
                continue;
            }
            // Uncompiled sources are skipped without logging and draw nothing on this call.
            if (!source.isCompiled()) {
                continue;
            }
            ShaderBinder binder = source.getBinder();
            // This check sits outside the per-material try. A null binder therefore ends the whole
            // call with a NullPointerException: later materials are not drawn, the profiler sample
            // is not ended and flags[0] is not written.
            Objects.requireNonNull(binder, "Shader binder can't be null");
            // Deferred materials are not drawn here; only flags[0] records that one was seen.
            if (binder.isDeferred()) {
                hasDeferred = true;
                continue;
            }
            if (binder.isSkipped()) {
                continue;
            }
            RenderShader renderShader = source.shader;
            // A failed bind skips the material without calling unbind.
            if (!renderShader.bind()) {
                continue;
            }
            try {
                ShaderProgram program = renderShader.getProgram();
                ShaderUniforms uniforms = renderShader.getUniforms();
                ShaderParams params = renderShader.getParams();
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
                        GeometryBinding geometryBinding = null;
                        ModelBinding modelBinding = null;
                        boolean bound = false;

                        // Model renderers without an active LOD
                        if (!entry.getModelRenderers().isEmpty()) {
                            int size = entry.getModelRenderers().size();
                            for (int r = 0; r < size; r++) {
                                ModelRenderer renderer = (ModelRenderer) entry.getModelRenderers().get(r);
                                if (renderer == null || !renderer.enabled || !camera.canRenderModel(renderer)
                                        || !filter.acceptModel(renderer)
                                        || renderer.getLod(camera, cameraPosition) != null) {
                                    continue;
                                }
                                // ignoreFrustum forces the draw whatever the bounds. Otherwise the
                                // test uses the entry geometry with this renderer's own matrix.
                                boolean visible = renderer.ignoreFrustum
                                        || camera.isInFrustum(geometry, renderer.getRenderMatrix());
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
                                            bindCommonUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                    camera, cameraPosition, program, material, uniforms, params,
                                                    nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                    prepared = true;
                                }
                                if (!bound) {
                                    // Bound once per entry and released after the skinned loop
                                    // below. Later renderers of the entry only change the model
                                    // matrix and lights.
                                    geometryBinding = bindGeometry(geometry, uniforms);
                                    modelBinding = bindModelState(uniforms);
                                    bound = true;
                                }
                                if (renderer.dualFaceRenderer) {
                                    // 2884 is GL_CULL_FACE, so two-sided renderers draw with
                                    // culling off. It is re-enabled unconditionally after the
                                    // draw, so culling is expected to be on when this method runs.
                                    GlFacade.disable(2884);
                                }
                                float[] renderMatrix = renderer.getRenderMatrix();
                                int modelMatrix = uniforms.modelMatrix;
                                // A negative location means the program has no such uniform, and
                                // the upload is skipped.
                                if (modelMatrix >= 0) {
                                    GlFacade.uniformMatrix4fv(modelMatrix, 1, false, renderMatrix, 0);
                                }
                                NativeIntBuffer buffer = geometry.getIndexBuffer();
                                int slot = 0;
                                int boundTextures = 0;
                                int lightsUsed = 0;
                                // Visible lights fill slots 0, 1, 2 and so on in activeLights
                                // order. Lights the camera disables or cannot see take no slot.
                                for (int l = 0; l < activeLights.size(); l++) {
                                    Light light = activeLights.get(l);
                                    if (!camera.isLightEnabled(light) || !camera.isLightVisible(light)) {
                                        continue;
                                    }
                                    // Per slot the shader gets position, direction, params and
                                    // color. The w of params is 0 for directional, 0.25 for spot
                                    // and 0.5 for point lights.
                                    switch (light.getType()) {
                                        case DIRECTIONAL:
                                            // Each array element is checked before upload. A
                                            // program that declares fewer elements simply gets
                                            // nothing for this slot.
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                // A directional light has no position, so the slot's
                                                // position holds its negated direction: a light
                                                // pointing along (0,-1,0) stores (0,1,0). Direction
                                                // and params are zeroed so an earlier light's values
                                                // do not linger in this slot.
                                                GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), -light.getDirection().getX(),
                                                        -light.getDirection().getY(), -light.getDirection().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                            // Only slots 0 and 1 carry shadow data. A
                                            // shadow-casting light that lands in slot 2 or later
                                            // is drawn lit but unshadowed, so activeLights order
                                            // decides which lights cast shadows.
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                                light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowTarget;
                                                        Texture2 shadowMap;
                                                        // Falls back to DefaultTextures.empty when the light
                                                        // has no target or its texture is not valid, so this
                                                        // slot's sampler always has a texture bound.
                                                        if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowTarget.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.empty;
                                                        }
                                                        bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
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
                                                        bindTextureUnit(textureUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case SPOT:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), light.getDirection().getX(),
                                                        light.getDirection().getY(), light.getDirection().getZ());
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                // Spot params are distance, inner angle and outer
                                                // angle, with 0.25 in w.
                                                GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), light.getDistance(),
                                                        light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                                light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowTarget;
                                                        Texture2 shadowMap;
                                                        if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowTarget.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.empty;
                                                        }
                                                        bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                } else {
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(textureUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case POINT:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getLocation(slot),
                                                        light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                            }
                                            if (slot < 2) {
                                                // Point lights never get a shadow map, even with
                                                // shadows enabled. Slots 0 and 1 always receive the
                                                // empty texture and zero params.
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(textureUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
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
                                        GlFacade.uniform4f(uniforms.lightColors.getLocation(slot), light.color.red(),
                                                light.color.green(), light.color.blue(),
                                                intensity * light.color.alpha());
                                    }
                                    // lightsUsed only decides whether the unlit fallback draw
                                    // below runs.
                                    lightsUsed++;
                                    slot++;
                                    // The cap comes from GpuCaps and is checked after each light
                                    // is placed, so with a cap of 4 the fourth visible light
                                    // triggers the draw.
                                    if (slot >= GpuCaps.getMaxLightsPerPass()) {
                                        int lightCount = uniforms.lightCount;
                                        if (lightCount >= 0) {
                                            GlFacade.uniform1f(lightCount, 0);
                                        }
                                        if (geometry.hasTriangleCount()) {
                                            RenderStats.Counters.triangles += geometry.getTriangleCount();
                                            // drawRange takes an index count. For example, 200
                                            // triangles send 600 indices, which draws a prefix of
                                            // the buffer.
                                            buffer.drawRange(4, geometry.getTriangleCount() * 3);
                                        } else {
                                            // Without a stored triangle count the whole index
                                            // buffer is drawn and counted as size / 3 triangles:
                                            // 900 indices count as 300.
                                            RenderStats.Counters.triangles += buffer.size() / 3;
                                            buffer.drawAll(4);
                                        }
                                        // drawCalls counts every draw issued, including remainder
                                        // and fallback draws.
                                        EngineStats.drawCalls++;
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
                                    int lightCount = uniforms.lightCount;
                                    if (lightCount >= 0) {
                                        GlFacade.uniform1f(lightCount, remaining);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        RenderStats.Counters.triangles += geometry.getTriangleCount();
                                        buffer.drawRange(4, geometry.getTriangleCount() * 3);
                                    } else {
                                        RenderStats.Counters.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    EngineStats.drawCalls++;
                                    // This increment makes lightsUsed non-zero, so the unlit
                                    // fallback below is skipped after a remainder draw.
                                    lightsUsed++;
                                }
                                // With no visible light the geometry is still drawn once, with a
                                // zero light count, so unlit objects do not vanish.
                                if (lightsUsed == 0) {
                                    int lightCount = uniforms.lightCount;
                                    if (lightCount >= 0) {
                                        GlFacade.uniform1f(lightCount, 0.0F);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        RenderStats.Counters.triangles += geometry.getTriangleCount();
                                        buffer.drawRange(4, geometry.getTriangleCount() * 3);
                                    } else {
                                        RenderStats.Counters.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    EngineStats.drawCalls++;
                                }
                                // Rewinds the shadow-map units so the next renderer reuses them.
                                // For example, base 5 with two shadow maps on units 5 and 6 brings
                                // textureUnit back to 5.
                                textureUnit -= boundTextures;
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.enable(2884);
                                }
                                GlFacade.clearBindings();
                            }
                        }

                        // Skinned renderers drawn as a whole
                        if (!entry.getSkinnedRenderers().isEmpty()) {
                            int size = entry.getSkinnedRenderers().size();
                            for (int r = 0; r < size; r++) {
                                SkinnedModelRenderer renderer = (SkinnedModelRenderer) entry.getSkinnedRenderers().get(r);
                                if (renderer == null || !renderer.enabled) {
                                    continue;
                                }
                                if (!camera.canRenderSkinned(renderer) || !filter.acceptsSkinned(renderer)) {
                                    continue;
                                }
                                // Part-based renderers are only noted here. They are drawn after
                                // all entries, in the part loop, and never from the entry
                                // geometry.
                                if (renderer.usesParts()) {
                                    hasPartSkinned = true;
                                    continue;
                                }
                                if (!prepared) {
                                    textureUnit = pass.applyPass(material, binder, program,
                                            bindCommonUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                    camera, cameraPosition, program, material, uniforms, params,
                                                    nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                    prepared = true;
                                }
                                // Skinning is bound per renderer starting at the current
                                // textureUnit. The unit it returns is where this draw's shadow
                                // maps start.
                                SkinBinding skinBinding = bindSkinning(renderer, uniforms, program, textureUnit);
                                int skinUnit = skinBinding.textureUnit;
                                // If a model renderer already bound this entry, skinned renderers
                                // draw with that binding and no skinned binding is made. Otherwise
                                // the first skinned renderer binds skinned geometry for the rest
                                // of the entry.
                                if (!bound) {
                                    geometryBinding = bindSkinnedGeometry(geometry, uniforms, false, false);
                                    bound = true;
                                }
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.disable(2884);
                                }
                                float[] renderMatrix = renderer.getRenderMatrix();
                                int modelMatrix = uniforms.modelMatrix;
                                if (modelMatrix >= 0) {
                                    GlFacade.uniformMatrix4fv(modelMatrix, 1, false, renderMatrix, 0);
                                }
                                NativeIntBuffer buffer = geometry.getIndexBuffer();
                                int slot = 0;
                                int boundTextures = 0;
                                int lightsUsed = 0;
                                for (int l = 0; l < activeLights.size(); l++) {
                                    Light light = activeLights.get(l);
                                    if (!camera.isLightEnabled(light) || !camera.isLightVisible(light)) {
                                        continue;
                                    }
                                    switch (light.getType()) {
                                        case DIRECTIONAL:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), -light.getDirection().getX(),
                                                        -light.getDirection().getY(), -light.getDirection().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                                light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowTarget;
                                                        Texture2 shadowMap;
                                                        if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowTarget.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.empty;
                                                        }
                                                        // Shadow maps in the skinned passes use skinUnit,
                                                        // which sits above whatever bindSkinning reserved.
                                                        bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                } else {
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(skinUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case SPOT:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), light.getDirection().getX(),
                                                        light.getDirection().getY(), light.getDirection().getZ());
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), light.getDistance(),
                                                        light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                            }
                                            if (slot < 2) {
                                                if (light.isShadowEnabled()) {
                                                    if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                                light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                        GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                    }
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        Framebuffer shadowTarget = light.shadowTarget;
                                                        Texture2 shadowMap;
                                                        if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                            shadowMap = light.shadowTarget.getTexture();
                                                        } else {
                                                            shadowMap = DefaultTextures.empty;
                                                        }
                                                        bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                } else {
                                                    if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                        bindTextureUnit(skinUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                        boundTextures++;
                                                        skinUnit++;
                                                    }
                                                    if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case POINT:
                                            if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                        light.getPosition().getY(), light.getPosition().getZ());
                                            }
                                            if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.lightParams.getLocation(slot),
                                                        light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                            }
                                            if (slot < 2) {
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(skinUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (uniforms.lightColors.isElementPresent(program, slot)) {
                                        float intensity = light.intensity;
                                        GlFacade.uniform4f(uniforms.lightColors.getLocation(slot), light.color.red(),
                                                light.color.green(), light.color.blue(),
                                                intensity * light.color.alpha());
                                    }
                                    lightsUsed++;
                                    slot++;
                                    if (slot >= GpuCaps.getMaxLightsPerPass()) {
                                        int lightCount = uniforms.lightCount;
                                        if (lightCount >= 0) {
                                            GlFacade.uniform1f(lightCount, 0);
                                        }
                                        if (geometry.hasTriangleCount()) {
                                            RenderStats.Counters.triangles += geometry.getTriangleCount();
                                            buffer.drawRange(4, geometry.getTriangleCount() * 3);
                                        } else {
                                            RenderStats.Counters.triangles += buffer.size() / 3;
                                            buffer.drawAll(4);
                                        }
                                        EngineStats.drawCalls++;
                                        slot = 0;
                                        break;
                                    }
                                }
                                float remaining = slot;
                                if (remaining > 0.0F) {
                                    int lightCount = uniforms.lightCount;
                                    if (lightCount >= 0) {
                                        GlFacade.uniform1f(lightCount, remaining);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        RenderStats.Counters.triangles += geometry.getTriangleCount();
                                        buffer.drawRange(4, geometry.getTriangleCount() * 3);
                                    } else {
                                        RenderStats.Counters.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    EngineStats.drawCalls++;
                                    lightsUsed++;
                                }
                                if (lightsUsed == 0) {
                                    int lightCount = uniforms.lightCount;
                                    if (lightCount >= 0) {
                                        GlFacade.uniform1f(lightCount, 0.0F);
                                    }
                                    if (geometry.hasTriangleCount()) {
                                        RenderStats.Counters.triangles += geometry.getTriangleCount();
                                        buffer.drawRange(4, geometry.getTriangleCount() * 3);
                                    } else {
                                        RenderStats.Counters.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    EngineStats.drawCalls++;
                                }
                                // textureUnit ends at the unit bindSkinning returned, not at the
                                // value it had before. For example, textureUnit is 5 and
                                // bindSkinning returns 6. Two shadow maps go on units 6 and 7, so
                                // skinUnit is 8 and boundTextures is 2, and textureUnit becomes 6.
                                // Later draws of this material start one unit higher.
                                textureUnit = skinUnit - boundTextures;
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.enable(2884);
                                }
                                // Skinning is released and cleared per renderer, before the next
                                // renderer binds its own.
                                releaseSkinning(skinBinding);
                                clearSkinning(uniforms, 0);
                                GlFacade.clearBindings();
                            }
                        }
                        // The per-entry binding is released only if something drew. Entries drawn
                        // only by skinned renderers leave modelBinding null.
                        if (bound) {
                            if (geometryBinding != null) {
                                releaseGeometry(geometryBinding);
                            }
                            if (modelBinding != null) {
                                releaseModelState(modelBinding);
                            }
                            resetAttributes();
                        }

                        // Model renderers whose current LOD uses one of this entry's vertices
                        if (!entry.getLodVertices().isEmpty()) {
                            // Each LOD vertex is bound at most once and then drawn for every
                            // renderer whose current LOD uses it. Work grows as LOD vertices times
                            // model renderers, with a getLod call for each pair.
                            for (int v = 0; v < entry.getLodVertices().size(); v++) {
                                Vertex lodVertex = (Vertex) entry.getLodVertices().get(v);
                                GeometryBinding lodGeometryBinding = null;
                                ModelBinding lodModelBinding = null;
                                boolean lodBound = false;
                                if (!entry.getModelRenderers().isEmpty()) {
                                    int size = entry.getModelRenderers().size();
                                    for (int r = 0; r < size; r++) {
                                        ModelRenderer renderer = (ModelRenderer) entry.getModelRenderers().get(r);
                                        // Only renderers with allowLodV3 set and at least one LOD
                                        // can be drawn here.
                                        if (renderer == null || !renderer.enabled || !renderer.allowLodV3
                                                || renderer.getLods().isEmpty()) {
                                            continue;
                                        }
                                        if (!camera.canRenderModel(renderer) || !filter.acceptModel(renderer)) {
                                            continue;
                                        }
                                        ModelRenderer.Lod lod = renderer.getLod(camera, cameraPosition);
                                        // This is a reference comparison. The renderer's current
                                        // LOD must use this exact Vertex instance; an equal but
                                        // separate vertex does not match.
                                        if (lod == null || lod.getVertex() != lodVertex) {
                                            continue;
                                        }
                                        boolean visible = renderer.ignoreFrustum
                                                || camera.isInFrustum(lodVertex, renderer.getRenderMatrix());
                                        if (!visible) {
                                            continue;
                                        }
                                        if (!prepared) {
                                            textureUnit = pass.applyPass(material, binder, program,
                                                    bindCommonUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                            camera, cameraPosition, program, material, uniforms, params,
                                                            nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                            prepared = true;
                                        }
                                        if (!lodBound) {
                                            lodGeometryBinding = bindGeometry(lodVertex, uniforms);
                                            lodModelBinding = bindModelState(uniforms);
                                            lodBound = true;
                                        }
                                        if (renderer.dualFaceRenderer) {
                                            GlFacade.disable(2884);
                                        }
                                        float[] renderMatrix = renderer.getRenderMatrix();
                                        int modelMatrix = uniforms.modelMatrix;
                                        if (modelMatrix >= 0) {
                                            GlFacade.uniformMatrix4fv(modelMatrix, 1, false, renderMatrix, 0);
                                        }
                                        NativeIntBuffer buffer = lodVertex.getIndexBuffer();
                                        int slot = 0;
                                        int boundTextures = 0;
                                        int lightsUsed = 0;
                                        for (int l = 0; l < activeLights.size(); l++) {
                                            Light light = activeLights.get(l);
                                            if (!camera.isLightEnabled(light) || !camera.isLightVisible(light)) {
                                                continue;
                                            }
                                            switch (light.getType()) {
                                                case DIRECTIONAL:
                                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), -light.getDirection().getX(),
                                                                -light.getDirection().getY(), -light.getDirection().getZ());
                                                    }
                                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                                    }
                                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                    if (slot < 2) {
                                                        if (light.isShadowEnabled()) {
                                                            if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                                GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                                        light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                            }
                                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                                GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                            }
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                Framebuffer shadowTarget = light.shadowTarget;
                                                                Texture2 shadowMap;
                                                                if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                                    shadowMap = light.shadowTarget.getTexture();
                                                                } else {
                                                                    shadowMap = DefaultTextures.empty;
                                                                }
                                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                        } else {
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                bindTextureUnit(textureUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case SPOT:
                                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                                light.getPosition().getY(), light.getPosition().getZ());
                                                    }
                                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), light.getDirection().getX(),
                                                                light.getDirection().getY(), light.getDirection().getZ());
                                                    }
                                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), light.getDistance(),
                                                                light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                                    }
                                                    if (slot < 2) {
                                                        if (light.isShadowEnabled()) {
                                                            if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                                GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                                        light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                            }
                                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                                GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                            }
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                Framebuffer shadowTarget = light.shadowTarget;
                                                                Texture2 shadowMap;
                                                                if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                                    shadowMap = light.shadowTarget.getTexture();
                                                                } else {
                                                                    shadowMap = DefaultTextures.empty;
                                                                }
                                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                        } else {
                                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                                bindTextureUnit(textureUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                                boundTextures++;
                                                                textureUnit++;
                                                            }
                                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                                GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case POINT:
                                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                                light.getPosition().getY(), light.getPosition().getZ());
                                                    }
                                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                                        GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                                    }
                                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                                        GlFacade.uniform4f(uniforms.lightParams.getLocation(slot),
                                                                light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                                    }
                                                    if (slot < 2) {
                                                        if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                            bindTextureUnit(textureUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                            GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (uniforms.lightColors.isElementPresent(program, slot)) {
                                                float intensity = light.intensity;
                                                GlFacade.uniform4f(uniforms.lightColors.getLocation(slot), light.color.red(),
                                                        light.color.green(), light.color.blue(),
                                                        intensity * light.color.alpha());
                                            }
                                            lightsUsed++;
                                            slot++;
                                            if (slot >= GpuCaps.getMaxLightsPerPass()) {
                                                int lightCount = uniforms.lightCount;
                                                if (lightCount >= 0) {
                                                    GlFacade.uniform1f(lightCount, 0);
                                                }
                                                // Triangle counts and index ranges come from the LOD
                                                // vertex, not the entry geometry.
                                                if (lodVertex.hasTriangleCount()) {
                                                    RenderStats.Counters.triangles += lodVertex.getTriangleCount();
                                                    buffer.drawRange(4, lodVertex.getTriangleCount() * 3);
                                                } else {
                                                    RenderStats.Counters.triangles += buffer.size() / 3;
                                                    buffer.drawAll(4);
                                                }
                                                EngineStats.drawCalls++;
                                                slot = 0;
                                                break;
                                            }
                                        }
                                        float remaining = slot;
                                        if (remaining > 0.0F) {
                                            int lightCount = uniforms.lightCount;
                                            if (lightCount >= 0) {
                                                GlFacade.uniform1f(lightCount, remaining);
                                            }
                                            if (lodVertex.hasTriangleCount()) {
                                                RenderStats.Counters.triangles += lodVertex.getTriangleCount();
                                                buffer.drawRange(4, lodVertex.getTriangleCount() * 3);
                                            } else {
                                                RenderStats.Counters.triangles += buffer.size() / 3;
                                                buffer.drawAll(4);
                                            }
                                            EngineStats.drawCalls++;
                                            lightsUsed++;
                                        }
                                        if (lightsUsed == 0) {
                                            int lightCount = uniforms.lightCount;
                                            if (lightCount >= 0) {
                                                GlFacade.uniform1f(lightCount, 0.0F);
                                            }
                                            if (lodVertex.hasTriangleCount()) {
                                                RenderStats.Counters.triangles += lodVertex.getTriangleCount();
                                                buffer.drawRange(4, lodVertex.getTriangleCount() * 3);
                                            } else {
                                                RenderStats.Counters.triangles += buffer.size() / 3;
                                                buffer.drawAll(4);
                                            }
                                            EngineStats.drawCalls++;
                                        }
                                        textureUnit -= boundTextures;
                                        if (renderer.dualFaceRenderer) {
                                            GlFacade.enable(2884);
                                        }
                                        GlFacade.clearBindings();
                                    }
                                }
                                // Each LOD vertex's binding is released before the next LOD vertex
                                // binds.
                                if (lodBound) {
                                    if (lodGeometryBinding != null) {
                                        releaseGeometry(lodGeometryBinding);
                                    }
                                    if (lodModelBinding != null) {
                                        releaseModelState(lodModelBinding);
                                    }
                                    resetAttributes();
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
                    for (int s = 0; s < material.getSkinnedCount(); s++) {
                        SkinnedModelRenderer renderer = material.getSkinned(s);
                        if (!renderer.enabled) {
                            continue;
                        }
                        if (!camera.canRenderSkinned(renderer) || !filter.acceptsSkinned(renderer)
                                || !renderer.usesParts()) {
                            continue;
                        }
                        // Each part binds its own skinning and geometry and releases both after
                        // its draws, so nothing is shared between parts.
                        for (int p = 0; p < renderer.getPartCount(); p++) {
                            SkinnedPart part = renderer.getPart(p);
                            Vertex partVertex = part.getVertex();
                            // Parts with no vertex or no index buffer are skipped before any
                            // uniform setup.
                            if (partVertex == null) {
                                continue;
                            }
                            if (partVertex.getIndexBuffer() == null) {
                                continue;
                            }
                            if (!prepared) {
                                textureUnit = pass.applyPass(material, binder, program,
                                        bindCommonUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                                camera, cameraPosition, program, material, uniforms, params,
                                                nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                                prepared = true;
                            }
                            SkinBinding skinBinding = bindPartSkinning(part, uniforms, program, textureUnit);
                            int skinUnit = skinBinding.textureUnit;
                            GeometryBinding partBinding = bindSkinnedGeometry(partVertex, uniforms, false, false);
                            if (renderer.dualFaceRenderer) {
                                GlFacade.disable(2884);
                            }
                            float[] renderMatrix = renderer.getRenderMatrix();
                            int modelMatrix = uniforms.modelMatrix;
                            if (modelMatrix >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrix, 1, false, renderMatrix, 0);
                            }
                            NativeIntBuffer buffer = partVertex.getIndexBuffer();
                            int slot = 0;
                            int boundTextures = 0;
                            int lightsUsed = 0;
                            for (int l = 0; l < activeLights.size(); l++) {
                                Light light = activeLights.get(l);
                                if (!camera.isLightEnabled(light) || !camera.isLightVisible(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case DIRECTIONAL:
                                        if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), -light.getDirection().getX(),
                                                    -light.getDirection().getY(), -light.getDirection().getZ());
                                        }
                                        if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (uniforms.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                            light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                }
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowTarget;
                                                    Texture2 shadowMap;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowMap = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowMap = DefaultTextures.empty;
                                                    }
                                                    bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                            } else {
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(skinUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case SPOT:
                                        if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                    light.getPosition().getY(), light.getPosition().getZ());
                                        }
                                        if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), light.getDirection().getX(),
                                                    light.getDirection().getY(), light.getDirection().getZ());
                                        }
                                        if (uniforms.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), light.getDistance(),
                                                    light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.isShadowEnabled()) {
                                                if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                            light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                    GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                                }
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    Framebuffer shadowTarget = light.shadowTarget;
                                                    Texture2 shadowMap;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowMap = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowMap = DefaultTextures.empty;
                                                    }
                                                    bindTextureUnit(skinUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                            } else {
                                                if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                    bindTextureUnit(skinUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                    boundTextures++;
                                                    skinUnit++;
                                                }
                                                if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                    GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case POINT:
                                        if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                    light.getPosition().getY(), light.getPosition().getZ());
                                        }
                                        if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                            GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (uniforms.lightParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.lightParams.getLocation(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        if (slot < 2) {
                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                bindTextureUnit(skinUnit, DefaultTextures.empty, uniforms.shadowMaps.getLocation(slot));
                                                boundTextures++;
                                                skinUnit++;
                                            }
                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (uniforms.lightColors.isElementPresent(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(uniforms.lightColors.getLocation(slot), light.color.red(),
                                            light.color.green(), light.color.blue(),
                                            intensity * light.color.alpha());
                                }
                                lightsUsed++;
                                slot++;
                                if (slot >= GpuCaps.getMaxLightsPerPass()) {
                                    int lightCount = uniforms.lightCount;
                                    if (lightCount >= 0) {
                                        GlFacade.uniform1f(lightCount, 0);
                                    }
                                    if (partVertex.hasTriangleCount()) {
                                        RenderStats.Counters.triangles += partVertex.getTriangleCount();
                                        buffer.drawRange(4, partVertex.getTriangleCount() * 3);
                                    } else {
                                        RenderStats.Counters.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    EngineStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float remaining = slot;
                            if (remaining > 0.0F) {
                                int lightCount = uniforms.lightCount;
                                if (lightCount >= 0) {
                                    GlFacade.uniform1f(lightCount, remaining);
                                }
                                if (partVertex.hasTriangleCount()) {
                                    RenderStats.Counters.triangles += partVertex.getTriangleCount();
                                    buffer.drawRange(4, partVertex.getTriangleCount() * 3);
                                } else {
                                    RenderStats.Counters.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                EngineStats.drawCalls++;
                                lightsUsed++;
                            }
                            if (lightsUsed == 0) {
                                int lightCount = uniforms.lightCount;
                                if (lightCount >= 0) {
                                    GlFacade.uniform1f(lightCount, 0.0F);
                                }
                                if (partVertex.hasTriangleCount()) {
                                    RenderStats.Counters.triangles += partVertex.getTriangleCount();
                                    buffer.drawRange(4, partVertex.getTriangleCount() * 3);
                                } else {
                                    RenderStats.Counters.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                EngineStats.drawCalls++;
                            }
                            // As with whole skinned renderers, textureUnit ends at the unit
                            // bindPartSkinning returned. Each part raises the starting unit by
                            // whatever its skinning reserved.
                            textureUnit = skinUnit - boundTextures;
                            if (renderer.dualFaceRenderer) {
                                GlFacade.enable(2884);
                            }
                            // Release order is skinning, then geometry, then clearSkinning, then
                            // the general binding clear.
                            releaseSkinning(skinBinding);
                            releaseGeometry(partBinding);
                            clearSkinning(uniforms, 0);
                            GlFacade.clearBindings();
                        }
                    }
                }

                // Static geometry stored on the material with its own matrices
                if (material.hasStaticGeometry()) {
                    for (int s = 0; s < material.getStaticCount(); s++) {
                        Vertex staticVertex = material.getStaticVertex(s);
                        if (staticVertex == null) {
                            continue;
                        }
                        float[] staticMatrix = material.getStaticMatrix(s);
                        // Static vertices are always frustum tested, and the filter is not
                        // consulted for them.
                        if (!camera.canRenderStatic(material, staticVertex)
                                || !camera.isInFrustum(staticVertex, staticMatrix)) {
                            continue;
                        }
                        if (!prepared) {
                            textureUnit = pass.applyPass(material, binder, program,
                                    bindCommonUniforms(viewMatrix, projectionMatrix, normalMatrix, worldMatrix,
                                            camera, cameraPosition, program, material, uniforms, params,
                                            nearPlane, farPlane, textureUnit, 0.0F), uniforms, camera);
                            prepared = true;
                        }
                        GeometryBinding staticBinding = bindGeometry(staticVertex, uniforms);
                        ModelBinding staticModelBinding = bindModelState(uniforms);
                        int modelMatrix = uniforms.modelMatrix;
                        if (modelMatrix >= 0) {
                            // The stored static matrix is the model matrix; there is no renderer
                            // here.
                            GlFacade.uniformMatrix4fv(modelMatrix, 1, false, staticMatrix, 0);
                        }
                        NativeIntBuffer buffer = staticVertex.getIndexBuffer();
                        int slot = 0;
                        int boundTextures = 0;
                        int lightsUsed = 0;
                        for (int l = 0; l < activeLights.size(); l++) {
                            Light light = activeLights.get(l);
                            if (!camera.isLightEnabled(light) || !camera.isLightVisible(light)) {
                                continue;
                            }
                            switch (light.getType()) {
                                case DIRECTIONAL:
                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), -light.getDirection().getX(),
                                                -light.getDirection().getY(), -light.getDirection().getZ());
                                    }
                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                        GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                    }
                                    if (slot < 2) {
                                        if (light.isShadowEnabled()) {
                                            if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                            }
                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                        light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                            }
                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                            }
                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                Framebuffer shadowTarget = light.shadowTarget;
                                                Texture2 shadowMap;
                                                if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                    shadowMap = light.shadowTarget.getTexture();
                                                } else {
                                                    shadowMap = DefaultTextures.empty;
                                                }
                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                        } else if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                    }
                                    break;
                                case SPOT:
                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                light.getPosition().getY(), light.getPosition().getZ());
                                    }
                                    if (uniforms.lightDirections.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightDirections.getLocation(slot), light.getDirection().getX(),
                                                light.getDirection().getY(), light.getDirection().getZ());
                                    }
                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                        GlFacade.uniform4f(uniforms.lightParams.getLocation(slot), light.getDistance(),
                                                light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                    }
                                    if (slot < 2) {
                                        if (light.isShadowEnabled()) {
                                            if (uniforms.lightMatrices.isElementPresent(program, slot)) {
                                                GlFacade.uniformMatrix4fv(uniforms.lightMatrices.getLocation(slot), 1, false, light.shadowMatrix, 0);
                                            }
                                            if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                                GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), light.getShadowBias(),
                                                        light.getShadowNormalBias(), light.getShadowBlur() / 100.0F, 1.0F);
                                            }
                                            if (uniforms.shadowStrengths.isElementPresent(program, slot)) {
                                                GlFacade.uniform1f(uniforms.shadowStrengths.getLocation(slot), light.getShadowStrength());
                                            }
                                            if (uniforms.shadowMaps.isElementPresent(program, slot)) {
                                                Framebuffer shadowTarget = light.shadowTarget;
                                                Texture2 shadowMap;
                                                if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                    shadowMap = light.shadowTarget.getTexture();
                                                } else {
                                                    shadowMap = DefaultTextures.empty;
                                                }
                                                bindTextureUnit(textureUnit, shadowMap, uniforms.shadowMaps.getLocation(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                        } else if (uniforms.shadowParams.isElementPresent(program, slot)) {
                                            GlFacade.uniform4f(uniforms.shadowParams.getLocation(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                    }
                                    break;
                                case POINT:
                                    if (uniforms.lightPositions.isElementPresent(program, slot)) {
                                        GlFacade.uniform3f(uniforms.lightPositions.getLocation(slot), light.getPosition().getX(),
                                                light.getPosition().getY(), light.getPosition().getZ());
                                    }
                                    if (uniforms.lightParams.isElementPresent(program, slot)) {
                                        GlFacade.uniform4f(uniforms.lightParams.getLocation(slot),
                                                light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                    }
                                    // In this pass point lights set only position and params.
                                    break;
                                default:
                                    break;
                            }
                            if (uniforms.lightColors.isElementPresent(program, slot)) {
                                float intensity = light.intensity;
                                GlFacade.uniform4f(uniforms.lightColors.getLocation(slot), light.color.red(),
                                        light.color.green(), light.color.blue(),
                                        intensity * light.color.alpha());
                            }
                            lightsUsed++;
                            slot++;
                            if (slot >= GpuCaps.getMaxLightsPerPass()) {
                                int lightCount = uniforms.lightCount;
                                if (lightCount >= 0) {
                                    GlFacade.uniform1f(lightCount, 0);
                                }
                                if (staticVertex.hasTriangleCount()) {
                                    RenderStats.Counters.triangles += staticVertex.getTriangleCount();
                                    buffer.drawRange(4, staticVertex.getTriangleCount() * 3);
                                } else {
                                    RenderStats.Counters.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                EngineStats.drawCalls++;
                                slot = 0;
                                break;
                            }
                        }
                        float remaining = slot;
                        if (remaining > 0.0F) {
                            int lightCount = uniforms.lightCount;
                            if (lightCount >= 0) {
                                GlFacade.uniform1f(lightCount, remaining);
                            }
                            if (staticVertex.hasTriangleCount()) {
                                RenderStats.Counters.triangles += staticVertex.getTriangleCount();
                                buffer.drawRange(4, staticVertex.getTriangleCount() * 3);
                            } else {
                                RenderStats.Counters.triangles += buffer.size() / 3;
                                buffer.drawAll(4);
                            }
                            EngineStats.drawCalls++;
                            lightsUsed++;
                        }
                        if (lightsUsed == 0) {
                            int lightCount = uniforms.lightCount;
                            if (lightCount >= 0) {
                                GlFacade.uniform1f(lightCount, 0.0F);
                            }
                            if (staticVertex.hasTriangleCount()) {
                                RenderStats.Counters.triangles += staticVertex.getTriangleCount();
                                buffer.drawRange(4, staticVertex.getTriangleCount() * 3);
                            } else {
                                RenderStats.Counters.triangles += buffer.size() / 3;
                                buffer.drawAll(4);
                            }
                            EngineStats.drawCalls++;
                        }
                        textureUnit -= boundTextures;
                        // The null checks allow either binding call to return nothing.
                        if (staticBinding != null) {
                            releaseGeometry(staticBinding);
                        }
                        if (staticModelBinding != null) {
                            releaseModelState(staticModelBinding);
                        }
                        resetAttributes();
                        GlFacade.clearBindings();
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
            renderShader.unbind();
        }
        // Profiler.end gets null when profiling is disabled. It is not reached if an exception
        // escapes outside the per-material try.
        Profiler.end(sample);
        // Writes back the accumulated value. This line is reached only if nothing escaped the
        // loop.
        flags[0] = hasDeferred;
    }
}
