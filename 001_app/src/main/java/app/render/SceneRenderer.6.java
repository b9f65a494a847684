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
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import scene.RenderEntry;
import scene.Renderable;

import app.terrain.TerrainRenderer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.geometry.Matrix4;

import framebuffer.RenderTarget;

import app.gl30.GlFacade;

import material.MaterialBinding;

import materialshader.MaterialShaderSupport;

import app.script.ProfilerSample;
import app.script.ScriptBridge;

import shader.ShaderProgram;

import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderParams;
import app.shader3.ShaderUniforms;

import skinning.SubMesh;

import stats.DrawStats;

import texture.Texture2;
import app.ref.DefaultTextures;

import render.skybox.SimpleSkyboxRenderer;

import render.gpu.TriangleIndices;
import render.gpu.ModelBatch;
import render.gpu.DrawBatch;
import render.gpu.LightLimits;
import render.gpu.TransparentDraw;
import render.gpu.BatchState;

/**Forward scene renderer: draws opaque materials in light batches, then the sorted transparent draws.*/
public abstract class SceneRenderer {

    public static final float ZERO_OFFSET = 0.0F;
    public static final float LIGHT_VIEW_BIAS = 0.25F;

    public static World world;

    public static int drawCount;
    public static int batchCount;

    /**Decides if an object should be rendered*/
    public interface RenderFilter {
        boolean acceptsSkinned(SkinnedModelRenderer skinned);

        boolean acceptModel(ModelRenderer model);
    }

    public static final RenderFilter ALWAYS_VISIBLE = new RenderFilter() {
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
    public static final TerrainRenderer terrainRenderer = new TerrainRenderer();
    public static final SimpleSkyboxRenderer lightCache = new SimpleSkyboxRenderer();

    /**Interface for material rendering passes*/
    public interface ShaderPass {
        int applyPass(
                Material material,
                ShaderBinder shaderBinder,
                ShaderProgram program,
                int textureUnit,
                ShaderUniforms attrs,
                Camera camera
        );

        void finishPass(
                Material material,
                ShaderBinder shaderBinder,
                ShaderProgram program,
                int textureUnit,
                ShaderUniforms attrs,
                Camera camera
        );
    }

    /**Receives the transparent draws that are collected per material*/
    public interface DrawCallback {
        void drawModel(ModelRenderer renderer, Material material, Vertex vertex, float[] matrix, float depth,
                       boolean dualFace);

        void drawSkinned(SkinnedModelRenderer renderer, Material material, Vertex vertex, float[] matrix, float depth,
                         boolean dualFace);
    }

    /**Reusable light source containers*/
    public static final List<Light> lights = new ArrayList<>();
    public static final List<JAVARuntime.Light> runtimeLights = new ArrayList<>();
    public static final List<Light> visibleLights = new ArrayList<>();
    public static final List<Light> activeLights = new ArrayList<>();

    /**Collection of transparent objects with their draw calls and depth values*/
    public static final List<TransparentDraw> transparentDraws = new ArrayList<>();

    public static final Matrix4 matrix = new Matrix4();
    public static boolean rendering = false;

    /**Holds all necessary data for rendering a scene*/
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
        public final boolean[] visibilityFlags = new boolean[1];

        public RenderContext() {}
    }

    public static final RenderContext context = new RenderContext();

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
            // 519 = GL_ALWAYS
            GlFacade.depthFunc(519);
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
                    MaterialShaderSupport.process();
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
                if (!binder.isEnabled() || binder.isTransparent()) {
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

                            if (!entry.getModels().isEmpty()) {
                                int modelCount = entry.getModels().size();
                                for (int modelIndex = 0; modelIndex < modelCount; modelIndex++) {
                                    ModelRenderer renderer = (ModelRenderer) entry.getModels().get(modelIndex);
                                    if (renderer == null || !renderer.renderable
                                            || !currentCamera.acceptsModel(renderer) || !filter.acceptModel(renderer)) {
                                        continue;
                                    }
                                    if (!renderer.flagged && !currentCamera.isVisible(selected, renderer.getRenderMatrix())) {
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
                                        modelBatch = prepareModelBatch(attrs);
                                        vertexBound = true;
                                    }
                                    // 2884 = GL_CULL_FACE
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.disable(2884);
                                    }
                                    float[] renderMatrix = renderer.getRenderMatrix();
                                    int modelMatrixLoc = attrs.modelMatrixLoc;
                                    if (modelMatrixLoc >= 0) {
                                        GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                    }
                                    NativeIntBuffer buffer = selected.getIndexBuffer();
                                    int slot = 0;
                                    int passLights = 0;
                                    int boundTextures = 0;
                                    for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                        Light light = activeLights.get(lightIndex);
                                        if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInRange(light)) {
                                            continue;
                                        }
                                        switch (light.getType()) {
                                            case DIRECTIONAL:
                                                if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                            -light.getDirection().getX(), -light.getDirection().getY(),
                                                            -light.getDirection().getZ());
                                                }
                                                if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                                if (slot < 2) {
                                                    if (light.castsShadow()) {
                                                        if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                                    false, light.shadowMatrix, 0);
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                                    light.getShadowMapX(), light.getShadowMapY(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            RenderTarget shadowTarget = light.shadowTarget;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowTarget.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallbackTexture;
                                                            }
                                                            lightRenderBind(textureUnit, shadowTex,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case SPOT:
                                                if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot),
                                                            light.getDirection().getX(), light.getDirection().getY(),
                                                            light.getDirection().getZ());
                                                }
                                                if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), light.getDistance(),
                                                            light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                                }
                                                if (slot < 2) {
                                                    if (light.castsShadow()) {
                                                        if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                                    false, light.shadowMatrix, 0);
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                                    light.getShadowMapX(), light.getShadowMapY(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            RenderTarget shadowTarget = light.shadowTarget;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowTarget.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallbackTexture;
                                                            }
                                                            lightRenderBind(textureUnit, shadowTex,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case POINT:
                                                if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot),
                                                            light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                                }
                                                if (slot < 2) {
                                                    if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                        lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                attrs.shadowMapLoc.locationAt(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // Upload Light Color and compounded intensity into RGBA float components
                                        if (attrs.lightColorLoc.isBound(program, slot)) {
                                            float intensity = light.intensity;
                                            GlFacade.uniform4f(attrs.lightColorLoc.locationAt(slot), light.color.red(),
                                                    light.color.green(), light.color.blue(), intensity * light.color.alpha());
                                        }
                                        passLights++;
                                        slot++;
                                        // A full batch is drawn and ends the light loop
                                        if (slot >= LightLimits.getMaxLights()) {
                                            int lightCountLoc = attrs.lightCountLoc;
                                            if (lightCountLoc >= 0) {
                                                GlFacade.uniform1f(lightCountLoc, 0);
                                            }
                                            if (selected.usesIndexBuffer()) {
                                                RenderStatistics.Frame.triangles += selected.getIndexCount();
                                                buffer.drawElements(4, selected.getIndexCount() * 3);
                                            } else {
                                                RenderStatistics.Frame.triangles += buffer.size() / 3;
                                                buffer.drawAll(4);
                                            }
                                            DrawStats.drawCalls++;
                                            slot = 0;
                                            break;
                                        }
                                    }
                                    float slotCount = slot;
                                    if (slotCount > 0.0F) {
                                        int lightCountLoc = attrs.lightCountLoc;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, slotCount);
                                        }
                                        if (selected.usesIndexBuffer()) {
                                            RenderStatistics.Frame.triangles += selected.getIndexCount();
                                            buffer.drawElements(4, selected.getIndexCount() * 3);
                                        } else {
                                            RenderStatistics.Frame.triangles += buffer.size() / 3;
                                            buffer.drawAll(4);
                                        }
                                        DrawStats.drawCalls++;
                                        passLights++;
                                    }
                                    // Unlit objects are still drawn once
                                    if (passLights == 0) {
                                        int lightCountLoc = attrs.lightCountLoc;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0.0F);
                                        }
                                        if (selected.usesIndexBuffer()) {
                                            RenderStatistics.Frame.triangles += selected.getIndexCount();
                                            buffer.drawElements(4, selected.getIndexCount() * 3);
                                        } else {
                                            RenderStatistics.Frame.triangles += buffer.size() / 3;
                                            buffer.drawAll(4);
                                        }
                                        DrawStats.drawCalls++;
                                    }
                                    textureUnit -= boundTextures;
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.enable(2884);
                                    }
                                    GlFacade.resetState();
                                }
                            }

                            if (!entry.getSkinnedModels().isEmpty()) {
                                int skinnedCount = entry.getSkinnedModels().size();
                                for (int skinnedIndex = 0; skinnedIndex < skinnedCount; skinnedIndex++) {
                                    SkinnedModelRenderer renderer =
                                            (SkinnedModelRenderer) entry.getSkinnedModels().get(skinnedIndex);
                                    if (renderer == null || !renderer.renderable) {
                                        continue;
                                    }
                                    if (!currentCamera.acceptsSkinned(renderer) || !filter.acceptsSkinned(renderer)) {
                                        continue;
                                    }
                                    // Renderers with sub meshes are drawn after all entries
                                    if (renderer.hasSubMeshes()) {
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
                                    DrawBatch drawBatch = bindSkinnedRenderer(renderer, attrs, program, skinUnit);
                                    int batchUnit = drawBatch.textureUnit;
                                    if (!vertexBound) {
                                        vertexState = bindVertexAttributes(selected, attrs, false, false);
                                        vertexBound = true;
                                    }
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.disable(2884);
                                    }
                                    float[] renderMatrix = renderer.getRenderMatrix();
                                    int modelMatrixLoc = attrs.modelMatrixLoc;
                                    if (modelMatrixLoc >= 0) {
                                        GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                    }
                                    NativeIntBuffer buffer = selected.getIndexBuffer();
                                    int slot = 0;
                                    int passLights = 0;
                                    int boundTextures = 0;
                                    for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                        Light light = activeLights.get(lightIndex);
                                        if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInRange(light)) {
                                            continue;
                                        }
                                        switch (light.getType()) {
                                            case DIRECTIONAL:
                                                if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                            -light.getDirection().getX(), -light.getDirection().getY(),
                                                            -light.getDirection().getZ());
                                                }
                                                if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                                if (slot < 2) {
                                                    if (light.castsShadow()) {
                                                        if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                                    false, light.shadowMatrix, 0);
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                                    light.getShadowMapX(), light.getShadowMapY(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            RenderTarget shadowTarget = light.shadowTarget;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowTarget.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallbackTexture;
                                                            }
                                                            lightRenderBind(textureUnit, shadowTex,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case SPOT:
                                                if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot),
                                                            light.getDirection().getX(), light.getDirection().getY(),
                                                            light.getDirection().getZ());
                                                }
                                                if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), light.getDistance(),
                                                            light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                                }
                                                if (slot < 2) {
                                                    if (light.castsShadow()) {
                                                        if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                            GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                                    false, light.shadowMatrix, 0);
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                                    light.getShadowMapX(), light.getShadowMapY(),
                                                                    light.getShadowBlur() / 100.0F, 1.0F);
                                                        }
                                                        if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                            GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                                    light.getShadowStrength());
                                                        }
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            RenderTarget shadowTarget = light.shadowTarget;
                                                            Texture2 shadowTex;
                                                            if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                                shadowTex = light.shadowTarget.getTexture();
                                                            } else {
                                                                shadowTex = DefaultTextures.fallbackTexture;
                                                            }
                                                            lightRenderBind(textureUnit, shadowTex,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                    } else {
                                                        if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                            lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                    attrs.shadowMapLoc.locationAt(slot));
                                                            boundTextures++;
                                                            textureUnit++;
                                                        }
                                                        if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                            GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                        }
                                                    }
                                                }
                                                break;
                                            case POINT:
                                                if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                            light.getPosition().getX(), light.getPosition().getY(),
                                                            light.getPosition().getZ());
                                                }
                                                if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                    GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                                }
                                                if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot),
                                                            light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                                }
                                                if (slot < 2) {
                                                    if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                        lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                attrs.shadowMapLoc.locationAt(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (attrs.lightColorLoc.isBound(program, slot)) {
                                            float intensity = light.intensity;
                                            GlFacade.uniform4f(attrs.lightColorLoc.locationAt(slot), light.color.red(),
                                                    light.color.green(), light.color.blue(), intensity * light.color.alpha());
                                        }
                                        passLights++;
                                        slot++;
                                        if (slot >= LightLimits.getMaxLights()) {
                                            int lightCountLoc = attrs.lightCountLoc;
                                            if (lightCountLoc >= 0) {
                                                GlFacade.uniform1f(lightCountLoc, 0);
                                            }
                                            if (selected.usesIndexBuffer()) {
                                                RenderStatistics.Frame.triangles += selected.getIndexCount();
                                                buffer.drawElements(4, selected.getIndexCount() * 3);
                                            } else {
                                                RenderStatistics.Frame.triangles += buffer.size() / 3;
                                                buffer.drawAll(4);
                                            }
                                            DrawStats.drawCalls++;
                                            slot = 0;
                                            break;
                                        }
                                    }
                                    float slotCount = slot;
                                    if (slotCount > 0.0F) {
                                        int lightCountLoc = attrs.lightCountLoc;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, slotCount);
                                        }
                                        if (selected.usesIndexBuffer()) {
                                            RenderStatistics.Frame.triangles += selected.getIndexCount();
                                            buffer.drawElements(4, selected.getIndexCount() * 3);
                                        } else {
                                            RenderStatistics.Frame.triangles += buffer.size() / 3;
                                            buffer.drawAll(4);
                                        }
                                        DrawStats.drawCalls++;
                                        passLights++;
                                    }
                                    if (passLights == 0) {
                                        int lightCountLoc = attrs.lightCountLoc;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0.0F);
                                        }
                                        if (selected.usesIndexBuffer()) {
                                            RenderStatistics.Frame.triangles += selected.getIndexCount();
                                            buffer.drawElements(4, selected.getIndexCount() * 3);
                                        } else {
                                            RenderStatistics.Frame.triangles += buffer.size() / 3;
                                            buffer.drawAll(4);
                                        }
                                        DrawStats.drawCalls++;
                                    }
                                    textureUnit -= boundTextures;
                                    if (renderer.dualFaceRenderer) {
                                        GlFacade.enable(2884);
                                    }
                                    unbindDrawBatch(drawBatch);
                                    resetUniforms(attrs, 0);
                                    GlFacade.resetState();
                                }
                            }

                            if (vertexBound) {
                                if (vertexState != null) {
                                    unbindVertex(vertexState);
                                }
                                if (modelBatch != null) {
                                    unbindModelBatch(modelBatch);
                                }
                                resetVertexState();
                            }
                        }
                    }

                    // Skinned renderers drawn per sub mesh
                    if (hasSubMeshRenderers) {
                        for (int skinnedIndex = 0; skinnedIndex < currentMaterial.getSkinnedCount(); skinnedIndex++) {
                            SkinnedModelRenderer renderer = currentMaterial.getSkinned(skinnedIndex);
                            if (!renderer.renderable) {
                                continue;
                            }
                            if (!currentCamera.acceptsSkinned(renderer) || !filter.acceptsSkinned(renderer)
                                    || !renderer.hasSubMeshes()) {
                                continue;
                            }
                            for (int meshIndex = 0; meshIndex < renderer.getSubMeshCount(); meshIndex++) {
                                SubMesh subMesh = renderer.getSubMesh(meshIndex);
                                Vertex subVertex = subMesh.getVertex();
                                if (subVertex == null) {
                                    continue;
                                }
                                NativeIntBuffer subBuffer = subVertex.getIndexBuffer();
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
                                DrawBatch drawBatch = bindSkinnedMesh(subMesh, attrs, program, skinUnit);
                                int batchUnit = drawBatch.textureUnit;
                                BatchState subState = bindVertexAttributes(subVertex, attrs, false, false);
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.disable(2884);
                                }
                                float[] renderMatrix = renderer.getRenderMatrix();
                                int modelMatrixLoc = attrs.modelMatrixLoc;
                                if (modelMatrixLoc >= 0) {
                                    GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, renderMatrix, 0);
                                }
                                NativeIntBuffer buffer = subVertex.getIndexBuffer();
                                int slot = 0;
                                int passLights = 0;
                                int boundTextures = 0;
                                for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                    Light light = activeLights.get(lightIndex);
                                    if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInRange(light)) {
                                        continue;
                                    }
                                    switch (light.getType()) {
                                        case DIRECTIONAL:
                                            if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                        -light.getDirection().getX(), -light.getDirection().getY(),
                                                        -light.getDirection().getZ());
                                            }
                                            if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                            if (slot < 2) {
                                                if (light.castsShadow()) {
                                                    if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                                false, light.shadowMatrix, 0);
                                                    }
                                                    if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                                light.getShadowMapX(), light.getShadowMapY(),
                                                                light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                        GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                                light.getShadowStrength());
                                                    }
                                                    if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                        RenderTarget shadowTarget = light.shadowTarget;
                                                        Texture2 shadowTex;
                                                        if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                            shadowTex = light.shadowTarget.getTexture();
                                                        } else {
                                                            shadowTex = DefaultTextures.fallbackTexture;
                                                        }
                                                        lightRenderBind(textureUnit, shadowTex,
                                                                attrs.shadowMapLoc.locationAt(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                } else {
                                                    if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                        lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                attrs.shadowMapLoc.locationAt(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case SPOT:
                                            if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                        light.getPosition().getX(), light.getPosition().getY(),
                                                        light.getPosition().getZ());
                                            }
                                            if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot),
                                                        light.getDirection().getX(), light.getDirection().getY(),
                                                        light.getDirection().getZ());
                                            }
                                            if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), light.getDistance(),
                                                        light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                            }
                                            if (slot < 2) {
                                                if (light.castsShadow()) {
                                                    if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                        GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                                false, light.shadowMatrix, 0);
                                                    }
                                                    if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                                light.getShadowMapX(), light.getShadowMapY(),
                                                                light.getShadowBlur() / 100.0F, 1.0F);
                                                    }
                                                    if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                        GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                                light.getShadowStrength());
                                                    }
                                                    if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                        RenderTarget shadowTarget = light.shadowTarget;
                                                        Texture2 shadowTex;
                                                        if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                            shadowTex = light.shadowTarget.getTexture();
                                                        } else {
                                                            shadowTex = DefaultTextures.fallbackTexture;
                                                        }
                                                        lightRenderBind(textureUnit, shadowTex,
                                                                attrs.shadowMapLoc.locationAt(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                } else {
                                                    if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                        lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                                attrs.shadowMapLoc.locationAt(slot));
                                                        boundTextures++;
                                                        textureUnit++;
                                                    }
                                                    if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                        GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                    }
                                                }
                                            }
                                            break;
                                        case POINT:
                                            if (attrs.lightPositionLoc.isBound(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                        light.getPosition().getX(), light.getPosition().getY(),
                                                        light.getPosition().getZ());
                                            }
                                            if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                                GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                            }
                                            if (attrs.lightRangeLoc.isBound(program, slot)) {
                                                GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot),
                                                        light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                            }
                                            if (slot < 2) {
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (attrs.lightColorLoc.isBound(program, slot)) {
                                        float intensity = light.intensity;
                                        GlFacade.uniform4f(attrs.lightColorLoc.locationAt(slot), light.color.red(),
                                                light.color.green(), light.color.blue(), intensity * light.color.alpha());
                                    }
                                    passLights++;
                                    slot++;
                                    if (slot >= LightLimits.getMaxLights()) {
                                        int lightCountLoc = attrs.lightCountLoc;
                                        if (lightCountLoc >= 0) {
                                            GlFacade.uniform1f(lightCountLoc, 0);
                                        }
                                        if (subVertex.usesIndexBuffer()) {
                                            RenderStatistics.Frame.triangles += subVertex.getIndexCount();
                                            buffer.drawElements(4, subVertex.getIndexCount() * 3);
                                        } else {
                                            RenderStatistics.Frame.triangles += buffer.size() / 3;
                                            buffer.drawAll(4);
                                        }
                                        DrawStats.drawCalls++;
                                        slot = 0;
                                        break;
                                    }
                                }
                                float slotCount = slot;
                                if (slotCount > 0.0F) {
                                    int lightCountLoc = attrs.lightCountLoc;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, slotCount);
                                    }
                                    if (subVertex.usesIndexBuffer()) {
                                        RenderStatistics.Frame.triangles += subVertex.getIndexCount();
                                        buffer.drawElements(4, subVertex.getIndexCount() * 3);
                                    } else {
                                        RenderStatistics.Frame.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    DrawStats.drawCalls++;
                                    passLights++;
                                }
                                if (passLights == 0) {
                                    int lightCountLoc = attrs.lightCountLoc;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0.0F);
                                    }
                                    if (subVertex.usesIndexBuffer()) {
                                        RenderStatistics.Frame.triangles += subVertex.getIndexCount();
                                        buffer.drawElements(4, subVertex.getIndexCount() * 3);
                                    } else {
                                        RenderStatistics.Frame.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    DrawStats.drawCalls++;
                                }
                                textureUnit -= boundTextures;
                                if (renderer.dualFaceRenderer) {
                                    GlFacade.enable(2884);
                                }
                                unbindDrawBatch(drawBatch);
                                unbindVertex(subState);
                                resetUniforms(attrs, 0);
                                GlFacade.resetState();
                            }
                        }
                    }

                    // Vertices attached directly to the material with their own matrices
                    if (currentMaterial.hasVertices()) {
                        for (int vertexIndex = 0; vertexIndex < currentMaterial.getVertexCount(); vertexIndex++) {
                            Vertex extraVertex = currentMaterial.getVertex(vertexIndex);
                            if (extraVertex == null) {
                                continue;
                            }
                            float[] extraMatrix = currentMaterial.getVertexMatrix(vertexIndex);
                            if (!currentCamera.acceptsMaterial(currentMaterial, extraVertex)
                                    || !currentCamera.isVisible(extraVertex, extraMatrix)) {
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
                            int modelMatrixLoc = attrs.modelMatrixLoc;
                            if (modelMatrixLoc >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, extraMatrix, 0);
                            }
                            NativeIntBuffer buffer = extraVertex.getIndexBuffer();
                            int slot = 0;
                            int passLights = 0;
                            int boundTextures = 0;
                            for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                Light light = activeLights.get(lightIndex);
                                if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInRange(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case DIRECTIONAL:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    -light.getDirection().getX(), -light.getDirection().getY(),
                                                    -light.getDirection().getZ());
                                        }
                                        if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.castsShadow()) {
                                                if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                            false, light.shadowMatrix, 0);
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                            light.getShadowMapX(), light.getShadowMapY(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    RenderTarget shadowTarget = light.shadowTarget;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallbackTexture;
                                                    }
                                                    lightRenderBind(textureUnit, shadowTex,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case SPOT:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot),
                                                    light.getDirection().getX(), light.getDirection().getY(),
                                                    light.getDirection().getZ());
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), light.getDistance(),
                                                    light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.castsShadow()) {
                                                if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                            false, light.shadowMatrix, 0);
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                            light.getShadowMapX(), light.getShadowMapY(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    RenderTarget shadowTarget = light.shadowTarget;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallbackTexture;
                                                    }
                                                    lightRenderBind(textureUnit, shadowTex,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case POINT:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        if (slot < 2) {
                                            if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                        attrs.shadowMapLoc.locationAt(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                            if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attrs.lightColorLoc.isBound(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(attrs.lightColorLoc.locationAt(slot), light.color.red(),
                                            light.color.green(), light.color.blue(), intensity * light.color.alpha());
                                }
                                passLights++;
                                slot++;
                                if (slot >= LightLimits.getMaxLights()) {
                                    int lightCountLoc = attrs.lightCountLoc;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0);
                                    }
                                    if (extraVertex.usesIndexBuffer()) {
                                        RenderStatistics.Frame.triangles += extraVertex.getIndexCount();
                                        buffer.drawElements(4, extraVertex.getIndexCount() * 3);
                                    } else {
                                        RenderStatistics.Frame.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    DrawStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float slotCount = slot;
                            if (slotCount > 0.0F) {
                                int lightCountLoc = attrs.lightCountLoc;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, slotCount);
                                }
                                if (extraVertex.usesIndexBuffer()) {
                                    RenderStatistics.Frame.triangles += extraVertex.getIndexCount();
                                    buffer.drawElements(4, extraVertex.getIndexCount() * 3);
                                } else {
                                    RenderStatistics.Frame.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                DrawStats.drawCalls++;
                                passLights++;
                            }
                            if (passLights == 0) {
                                int lightCountLoc = attrs.lightCountLoc;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0.0F);
                                }
                                if (extraVertex.usesIndexBuffer()) {
                                    RenderStatistics.Frame.triangles += extraVertex.getIndexCount();
                                    buffer.drawElements(4, extraVertex.getIndexCount() * 3);
                                } else {
                                    RenderStatistics.Frame.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                DrawStats.drawCalls++;
                            }
                            textureUnit -= boundTextures;
                            GlFacade.resetState();
                        }
                    }
                    pass.finishPass(currentMaterial, binder, program, textureUnit, attrs, currentCamera);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                shaderObjectRef.release();
            }
            ScriptBridge.end(geometrySample);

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
                            if (binder.isEnabled() && binder.isTransparent()) {
                                collectTransparent(currentMaterial, currentCamera, ALWAYS_VISIBLE, drawCallback);
                            }
                        }
                    }
                }
            }
            List<TransparentDraw> draws = transparentDraws;
            if (!draws.isEmpty()) {
                Collections.sort(draws, (first, second) -> compareTransparent(first, second));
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
                            camNear, camFar, textureUnit, 0.0F);
                    textureUnit = pass.applyPass(drawMaterial, binder, program, textureUnit, attrs, currentCamera);
                    SkinnedModelRenderer skinned = draw.skinnedRenderer;
                    if (skinned != null) {
                        if (currentCamera.isVisible(drawVertex, skinned.getRenderMatrix())) {
                            if (skinned.dualFaceRenderer) {
                                GlFacade.disable(2884);
                            }
                            int modelMatrixLoc = attrs.modelMatrixLoc;
                            if (modelMatrixLoc >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, drawMatrix, 0);
                            }
                            NativeIntBuffer buffer = drawVertex.getIndexBuffer();
                            int slot = 0;
                            int passLights = 0;
                            int boundTextures = 0;
                            for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                Light light = activeLights.get(lightIndex);
                                if (!currentCamera.acceptsLight(light) || !currentCamera.isLightInRange(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case DIRECTIONAL:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    -light.getDirection().getX(), -light.getDirection().getY(),
                                                    -light.getDirection().getZ());
                                        }
                                        if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.castsShadow()) {
                                                if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                            false, light.shadowMatrix, 0);
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                            light.getShadowMapX(), light.getShadowMapY(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    RenderTarget shadowTarget = light.shadowTarget;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallbackTexture;
                                                    }
                                                    lightRenderBind(textureUnit, shadowTex,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case SPOT:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot),
                                                    light.getDirection().getX(), light.getDirection().getY(),
                                                    light.getDirection().getZ());
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), light.getDistance(),
                                                    light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.castsShadow()) {
                                                if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                            false, light.shadowMatrix, 0);
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                            light.getShadowMapX(), light.getShadowMapY(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    RenderTarget shadowTarget = light.shadowTarget;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallbackTexture;
                                                    }
                                                    lightRenderBind(textureUnit, shadowTex,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else {
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                                }
                                            }
                                        }
                                        break;
                                    case POINT:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot), 0.0F, 0.0F, 0.0F);
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        if (slot < 2) {
                                            if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                lightRenderBind(textureUnit, DefaultTextures.fallbackTexture,
                                                        attrs.shadowMapLoc.locationAt(slot));
                                                boundTextures++;
                                                textureUnit++;
                                            }
                                            if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attrs.lightColorLoc.isBound(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(attrs.lightColorLoc.locationAt(slot), light.color.red(),
                                            light.color.green(), light.color.blue(), intensity * light.color.alpha());
                                }
                                passLights++;
                                slot++;
                                if (slot >= LightLimits.getMaxLights()) {
                                    int lightCountLoc = attrs.lightCountLoc;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0);
                                    }
                                    if (drawVertex.usesIndexBuffer()) {
                                        RenderStatistics.Frame.triangles += drawVertex.getIndexCount();
                                        buffer.drawElements(4, drawVertex.getIndexCount() * 3);
                                    } else {
                                        RenderStatistics.Frame.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    DrawStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float slotCount = slot;
                            if (slotCount > 0.0F) {
                                int lightCountLoc = attrs.lightCountLoc;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, slotCount);
                                }
                                if (drawVertex.usesIndexBuffer()) {
                                    RenderStatistics.Frame.triangles += drawVertex.getIndexCount();
                                    buffer.drawElements(4, drawVertex.getIndexCount() * 3);
                                } else {
                                    RenderStatistics.Frame.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                DrawStats.drawCalls++;
                                passLights++;
                            }
                            if (passLights == 0) {
                                int lightCountLoc = attrs.lightCountLoc;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0.0F);
                                }
                                if (drawVertex.usesIndexBuffer()) {
                                    RenderStatistics.Frame.triangles += drawVertex.getIndexCount();
                                    buffer.drawElements(4, drawVertex.getIndexCount() * 3);
                                } else {
                                    RenderStatistics.Frame.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                DrawStats.drawCalls++;
                            }
                            textureUnit -= boundTextures;
                            if (skinned.dualFaceRenderer) {
                                GlFacade.enable(2884);
                            }
                            resetVertexState();
                        }
                    } else {
                        ModelRenderer modelRenderer = draw.modelRenderer;
                        if (modelRenderer.flagged || currentCamera.isVisible(drawVertex, modelRenderer.getRenderMatrix())) {
                            BatchState vertexState = bindVertex(drawVertex, attrs);
                            ModelBatch modelBatch = prepareModelBatch(attrs);
                            if (dualFace) {
                                GlFacade.disable(2884);
                            }
                            int modelMatrixLoc = attrs.modelMatrixLoc;
                            if (modelMatrixLoc >= 0) {
                                GlFacade.uniformMatrix4fv(modelMatrixLoc, 1, false, drawMatrix, 0);
                            }
                            NativeIntBuffer buffer = drawVertex.getIndexBuffer();
                            int slot = 0;
                            int passLights = 0;
                            int boundTextures = 0;
                            for (int lightIndex = 0; lightIndex < activeLights.size(); lightIndex++) {
                                Light light = activeLights.get(lightIndex);
                                if (!currentCamera.acceptsLight(light)) {
                                    continue;
                                }
                                if (!currentCamera.isLightInRange(light)) {
                                    continue;
                                }
                                switch (light.getType()) {
                                    case DIRECTIONAL:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    -light.getDirection().getX(), -light.getDirection().getY(),
                                                    -light.getDirection().getZ());
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                        }
                                        if (slot < 2) {
                                            if (light.castsShadow()) {
                                                if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                            false, light.shadowMatrix, 0);
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                            light.getShadowMapX(), light.getShadowMapY(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    RenderTarget shadowTarget = light.shadowTarget;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallbackTexture;
                                                    }
                                                    lightRenderBind(textureUnit, shadowTex,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    case SPOT:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightDirectionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightDirectionLoc.locationAt(slot),
                                                    light.getDirection().getX(), light.getDirection().getY(),
                                                    light.getDirection().getZ());
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot), light.getDistance(),
                                                    light.getInnerAngle(), light.getOuterAngle(), 0.25F);
                                        }
                                        if (slot < 2) {
                                            if (light.castsShadow()) {
                                                if (attrs.lightMatrixLoc.isBound(program, slot)) {
                                                    GlFacade.uniformMatrix4fv(attrs.lightMatrixLoc.locationAt(slot), 1,
                                                            false, light.shadowMatrix, 0);
                                                }
                                                if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                    GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot),
                                                            light.getShadowMapX(), light.getShadowMapY(),
                                                            light.getShadowBlur() / 100.0F, 1.0F);
                                                }
                                                if (attrs.shadowStrengthLoc.isBound(program, slot)) {
                                                    GlFacade.uniform1f(attrs.shadowStrengthLoc.locationAt(slot),
                                                            light.getShadowStrength());
                                                }
                                                if (attrs.shadowMapLoc.isBound(program, slot)) {
                                                    RenderTarget shadowTarget = light.shadowTarget;
                                                    Texture2 shadowTex;
                                                    if (shadowTarget != null && Texture2.isValid(shadowTarget.getTexture())) {
                                                        shadowTex = light.shadowTarget.getTexture();
                                                    } else {
                                                        shadowTex = DefaultTextures.fallbackTexture;
                                                    }
                                                    lightRenderBind(textureUnit, shadowTex,
                                                            attrs.shadowMapLoc.locationAt(slot));
                                                    boundTextures++;
                                                    textureUnit++;
                                                }
                                            } else if (attrs.shadowParamsLoc.isBound(program, slot)) {
                                                GlFacade.uniform4f(attrs.shadowParamsLoc.locationAt(slot), 0.0F, 0.0F, 0.0F, 0.0F);
                                            }
                                        }
                                        break;
                                    case POINT:
                                        if (attrs.lightPositionLoc.isBound(program, slot)) {
                                            GlFacade.uniform3f(attrs.lightPositionLoc.locationAt(slot),
                                                    light.getPosition().getX(), light.getPosition().getY(),
                                                    light.getPosition().getZ());
                                        }
                                        if (attrs.lightRangeLoc.isBound(program, slot)) {
                                            GlFacade.uniform4f(attrs.lightRangeLoc.locationAt(slot),
                                                    light.getDiameter() / 2.0F, 0.0F, 0.0F, 0.5F);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attrs.lightColorLoc.isBound(program, slot)) {
                                    float intensity = light.intensity;
                                    GlFacade.uniform4f(attrs.lightColorLoc.locationAt(slot), light.color.red(),
                                            light.color.green(), light.color.blue(), intensity * light.color.alpha());
                                }
                                passLights++;
                                slot++;
                                if (slot >= LightLimits.getMaxLights()) {
                                    int lightCountLoc = attrs.lightCountLoc;
                                    if (lightCountLoc >= 0) {
                                        GlFacade.uniform1f(lightCountLoc, 0);
                                    }
                                    if (drawVertex.usesIndexBuffer()) {
                                        RenderStatistics.Frame.triangles += drawVertex.getIndexCount();
                                        buffer.drawElements(4, drawVertex.getIndexCount() * 3);
                                    } else {
                                        RenderStatistics.Frame.triangles += buffer.size() / 3;
                                        buffer.drawAll(4);
                                    }
                                    DrawStats.drawCalls++;
                                    slot = 0;
                                    break;
                                }
                            }
                            float slotCount = slot;
                            if (slotCount > 0.0F) {
                                int lightCountLoc = attrs.lightCountLoc;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, slotCount);
                                }
                                if (drawVertex.usesIndexBuffer()) {
                                    RenderStatistics.Frame.triangles += drawVertex.getIndexCount();
                                    buffer.drawElements(4, drawVertex.getIndexCount() * 3);
                                } else {
                                    RenderStatistics.Frame.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                DrawStats.drawCalls++;
                                passLights++;
                            }
                            if (passLights == 0) {
                                int lightCountLoc = attrs.lightCountLoc;
                                if (lightCountLoc >= 0) {
                                    GlFacade.uniform1f(lightCountLoc, 0.0F);
                                }
                                if (drawVertex.usesIndexBuffer()) {
                                    RenderStatistics.Frame.triangles += drawVertex.getIndexCount();
                                    buffer.drawElements(4, drawVertex.getIndexCount() * 3);
                                } else {
                                    RenderStatistics.Frame.triangles += buffer.size() / 3;
                                    buffer.drawAll(4);
                                }
                                DrawStats.drawCalls++;
                            }
                            textureUnit -= boundTextures;
                            if (dualFace) {
                                GlFacade.enable(2884);
                            }
                            if (vertexState != null) {
                                unbindVertex(vertexState);
                            }
                            if (modelBatch != null) {
                                unbindModelBatch(modelBatch);
                            }
                            resetVertexState();
                        }
                    }
                    pass.finishPass(drawMaterial, binder, program, textureUnit, attrs, currentCamera);
                    GlFacade.resetState();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                shaderObjectRef.release();
            }
            transparentDraws.clear();
            ScriptBridge.end(transparentSample);
            ScriptBridge.end(difSample);
            // 515 = GL_LEQUAL
            GlFacade.depthFunc(515);
        }
        lightingEnabled[0] = enabled;
    }
}
