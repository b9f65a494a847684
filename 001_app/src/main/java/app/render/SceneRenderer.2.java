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
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import binding.MaterialBinding;
import app.feature.FeatureGate;
import frame.FrameState;
import app.gl30.GlFacade;
import render.gpu.BatchState;
import render.gpu.GpuCaps;
import render.gpu.ModelBatch;
import render.gpu.TransparentDraw;
import render.gpu.TriangleIndices;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import org.jme3.math.Vector4f;
import app.ref.DefaultTextures;
import scene.RenderEntry;
import scene.Renderable;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import shader.ShaderProgram;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderParams;
import app.shader3.ShaderUniforms;
import stats.RenderStats;
import app.terrain.TerrainRenderer;
import texture.Texture2;

// Scene draw pass: walks the render entries, binds light uniforms and shader programs,
// and draws the transparent items.
public abstract class SceneRenderer {

    public static final float ZERO_OFFSET = 0.0F;
    public static final float QUARTER_OFFSET = 0.25F;

    public static World world;

    public static int batchCount = 0;

    /**
     * Filter that accepts every model and skinned renderer.
     */
    public static final RenderFilter ALWAYS_VISIBLE = new RenderFilter() {
        @Override
        public boolean acceptModel(ModelRenderer renderer) {
            return true;
        }

        @Override
        public boolean acceptsSkinned(SkinnedModelRenderer renderer) {
            return true;
        }
    };

    public static final TriangleIndices batch = new TriangleIndices();

    public static final TerrainRenderer lightPass = new TerrainRenderer();
    public static final List<Light> lights = new ArrayList<>();
    public static final List<JAVARuntime.Light> runtimeLights = new ArrayList<>();
    public static final List<Light> shadowLights = new ArrayList<>();
    public static final List<Light> activeLights = new ArrayList<>();

    /**
     * Filled during the pass and cleared at its end. Because this list is shared static state,
     * passes must not overlap.
     */
    public static final List<TransparentDraw> transparentDraws = new ArrayList<>();

    public static final Vector4f scratchVector = new Vector4f();
    public static final FrameState frameState = new FrameState();
    public static boolean initialized = false;

    public static final RenderContext context = new RenderContext();

    /**
     * Draws runtime-shader materials, then each item in transparentDraws once, lit by up to
     * GpuCaps.maxLights() lights from activeLights. context.camera, cameraPosition, the matrices
     * and renderables must be set before the call, because none of them is null-checked.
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
                // Runtime-shader materials are drawn only when the shader supports it and the
                // feature gate is on. Otherwise they are skipped and never take the bound-shader
                // path below.
                if(m.materialShader.supportsRuntime() && FeatureGate.isFeatureEnabled()){

                    List<RenderableVertex> renderableVertexList = new ArrayList<>();
                    int vcount = m.getEntryCount();
                    for(int j = 0; j < vcount; j++){
                        RenderEntry renderEntry = m.getEntry(j);
                        if(renderEntry == null)continue;
                        Vertex vertex = renderEntry.vertex;
                        // Each entry's vertex joins the list before the renderer check, so entries
                        // with no renderers still reach render2 with no objects.
                        final RenderableVertex vertexObjectTest = new RenderableVertex();
                        vertexObjectTest.setVertex(vertex.getRuntimeObject());
                        renderableVertexList.add(vertexObjectTest);
                        if(renderEntry.getRenderers().isEmpty())continue;
                        int renderCount = renderEntry.getRenderers().size();
                        for(int k = 0; k < renderCount; k++){
                            ModelRenderer renderer = renderEntry.getRenderers().get(k);
                            if(renderer == null)continue;
                            if(!renderer.renderable || !cam.acceptsRenderer(renderer))continue;

                            // A renderer that has a LOD replacement for this camera and position
                            // is left out.
                            if (renderer.getLodReplacement(cam, cameraPos) != null) {
                                continue;
                            }
                            // Objects outside the frustum are still passed on, with visible set to
                            // false. A flagged renderer always counts as visible.
                            boolean visible = renderer.flagged || cam.isInFrustum(vertex, renderer.getRenderMatrix());
                            float[] renderMatrix = renderer.getRenderMatrix();
                            RenderableObject objectTest = new RenderableObject(renderer.getNativeComponent(), renderMatrix, visible);
                            vertexObjectTest.addObject(objectTest);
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
                    if (materialBinding.hasShader()) {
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

        // The texture slot counter carries over from one item to the next.
        int tex = 0;

        // The list is walked from its end, so items are drawn in the reverse of the order
        // compareDepthDescending sorts them into.
        for (int i = draws.size() - 1; i >= 0; i--) {
            final TransparentDraw item = draws.get(i);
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
                        if (cam.isInFrustum(item.vertex, skinnedRenderer.getRenderMatrix())) {
                            // 2884 = GL_CULL_FACE
                            if (skinnedRenderer.dualFaceRenderer) {
                                // Dual-face items draw with face culling off. Culling is switched
                                // back on after the draw whatever its state was before, so it is
                                // expected to be on when an item starts.
                                GlFacade.disable(2884);
                            }

                            // A location below zero means the program has no such uniform, so the
                            // upload is skipped.
                            if (shaderUniforms.modelMatrixLocation >= 0) {
                                GlFacade.uniformMatrix4fv(shaderUniforms.modelMatrixLocation, 1, false, item.matrix, 0);
                            }

                            final NativeIntBuffer indexBuffer = item.vertex.getIndexBuffer();
                            int lightCount = 0;
                            int processedLights = 0;
                            int normalSamplers = 0;

                            // Lights the camera rejects or cannot see are skipped and take no
                            // light slot.
                            for (int j = 0; j < activeLights.size(); j++) {
                                final Light light = activeLights.get(j);
                                if(!cam.acceptsLight(light) || !cam.isLightVisible(light))continue;
                                switch (light.getLightType()) {
                                    case DIRECTIONAL:
                                        if (shaderUniforms.lightPosition.isActive(shaderProgram, lightCount)) {
                                            // Directional lights have no position, so the position
                                            // uniform carries the negated world direction. The
                                            // direction and params uniforms are uploaded as zeros.
                                            GlFacade.uniform3f(shaderUniforms.lightPosition.location(lightCount), -light.getWorldDirection().getX(), -light.getWorldDirection().getY(), -light.getWorldDirection().getZ());
                                        }

                                        if (shaderUniforms.lightDirection.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirection.location(lightCount), 0.0f, 0.0f, 0.0f);
                                        }

                                        if (shaderUniforms.lightParams.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.location(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                        }

                                        // Shadow uniforms are written only for light slots 0 and
                                        // 1. Slots from 2 up get no shadow values from this loop.
                                        if (lightCount < 2) {
                                            if (light.castsShadows()) {
                                                if (shaderUniforms.lightShadowMatrix.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.lightShadowMatrix.location(lightCount), 1, false, light.shadowMatrix, 0);
                                                }
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    // Blur is divided by 100, so a blur of 50 uploads
                                                    // 0.5. The last component is 1 for a shadow-casting
                                                    // light and 0 in the all-zero params of a
                                                    // non-shadowing one.
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), light.getShadowBias(), light.getShadowNormalBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrength.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrength.location(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMap.isActive(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    // Without a valid shadow buffer the fallback texture
                                                    // is bound instead. The sampler for this slot
                                                    // therefore always gets a texture and always uses
                                                    // one unit.
                                                    if (light.shadowBuffer != null && Texture2.isValid(light.shadowBuffer.getTexture())) {
                                                        texture = light.shadowBuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallbackTexture;
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    normalSamplers++;
                                                    tex++;
                                                }

                                            } else {
                                                // A non-shadowing light still binds the fallback
                                                // texture and uses one unit when the shader samples
                                                // this slot's shadow map.
                                                if (shaderUniforms.shadowMap.isActive(shaderProgram, lightCount)) {
                                                    bindTextureUnit(tex, DefaultTextures.fallbackTexture, shaderUniforms.shadowMap.location(lightCount));
                                                    normalSamplers++;
                                                    tex++;
                                                }
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;

                                    case POINT:
                                        if (shaderUniforms.lightPosition.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPosition.location(lightCount), light.getWorldPosition().getX(), light.getWorldPosition().getY(), light.getWorldPosition().getZ());
                                        }

                                        if (shaderUniforms.lightDirection.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirection.location(lightCount), light.getWorldDirection().getX(), light.getWorldDirection().getY(), light.getWorldDirection().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isActive(shaderProgram, lightCount)) {
                                            // The fourth component differs by light type: 0 for
                                            // directional, QUARTER_OFFSET (0.25) for point and 0.5
                                            // for area.
                                            GlFacade.uniform4f(shaderUniforms.lightParams.location(lightCount), light.getDistance(), light.getAttenuation(), light.getFalloff(), QUARTER_OFFSET);
                                        }

                                        if (lightCount < 2) {
                                            if (light.castsShadows()) {
                                                if (shaderUniforms.lightShadowMatrix.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.lightShadowMatrix.location(lightCount), 1, false, light.shadowMatrix, 0);
                                                }
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), light.getShadowBias(), light.getShadowNormalBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrength.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrength.location(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMap.isActive(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    if (light.shadowBuffer != null && Texture2.isValid(light.shadowBuffer.getTexture())) {
                                                        texture = light.shadowBuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallbackTexture;
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    normalSamplers++;
                                                    tex++;
                                                }
                                            } else {
                                                if (shaderUniforms.shadowMap.isActive(shaderProgram, lightCount)) {
                                                    bindTextureUnit(tex, DefaultTextures.fallbackTexture, shaderUniforms.shadowMap.location(lightCount));
                                                    normalSamplers++;
                                                    tex++;
                                                }
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;
                                    case AREA_LIGHT:

                                        if (shaderUniforms.lightPosition.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPosition.location(lightCount), light.getWorldPosition().getX(), light.getWorldPosition().getY(), light.getWorldPosition().getZ());
                                        }

                                        if (shaderUniforms.lightDirection.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirection.location(lightCount), 0.0f, 0.0f, 0.0f);
                                        }

                                        if (shaderUniforms.lightParams.isActive(shaderProgram, lightCount)) {
                                            // The first component is half the diameter, so a
                                            // diameter of 3 uploads 1.5.
                                            GlFacade.uniform4f(shaderUniforms.lightParams.location(lightCount), light.getDiameter() / 2.0f, ZERO_OFFSET, ZERO_OFFSET, 0.5f);
                                        }

                                        if (lightCount < 2) {
                                            if (shaderUniforms.shadowMap.isActive(shaderProgram, lightCount)) {
                                                bindTextureUnit(tex, DefaultTextures.fallbackTexture, shaderUniforms.shadowMap.location(lightCount));
                                                normalSamplers++;
                                                tex++;
                                            }

                                            if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                            }
                                        }

                                        break;
                                }


                                // Alpha is multiplied by intensity, so alpha 0.5 at intensity 2
                                // uploads 1.0.
                                if (shaderUniforms.lightColor.isActive(shaderProgram, lightCount)) {
                                    GlFacade.uniform4f(
                                            shaderUniforms.lightColor.location(lightCount),
                                            light.color.red(),
                                            light.color.green(),
                                            light.color.blue(),
                                            light.intensity * light.color.alpha()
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
                                if (lightCount >= GpuCaps.maxLights()) {
                                    if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0);
                                    // 4 = GL_TRIANGLES
                                    if (item.vertex.hasDrawLimit()) {
                                        RenderInfo.Counters.triangles += item.vertex.getDrawTriangleCount();
                                        // A draw limit is given in triangles and converted to
                                        // indices, so 100 triangles draw 300 indices. Without a
                                        // limit the whole index buffer is drawn and counted as
                                        // length / 3 triangles.
                                        indexBuffer.drawCount(4, item.vertex.getDrawTriangleCount() * 3);
                                    } else {
                                        RenderInfo.Counters.triangles += indexBuffer.length() / 3;
                                        indexBuffer.drawAll(4);
                                    }
                                    RenderStats.drawCalls++;
                                    lightCount = 0;
                                    // Only one full batch of lights is drawn per item.
                                    break;
                                }
                            }

                            // Reached only when the loop ended below the limit. The uniform gets
                            // the number of filled light slots, so three accepted lights upload
                            // 3.0.
                            if (lightCount > 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, (float) lightCount);
                                if (item.vertex.hasDrawLimit()) {
                                    RenderInfo.Counters.triangles += item.vertex.getDrawTriangleCount();
                                    indexBuffer.drawCount(4, item.vertex.getDrawTriangleCount() * 3);
                                } else {
                                    RenderInfo.Counters.triangles += indexBuffer.length() / 3;
                                    indexBuffer.drawAll(4);
                                }
                                RenderStats.drawCalls++;
                                processedLights++;
                            }

                            // When no light was accepted the item is still drawn once, with a
                            // light count of zero, so it stays in the transparent pass.
                            if (processedLights == 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0.0f);
                                if (item.vertex.hasDrawLimit()) {
                                    RenderInfo.Counters.triangles += item.vertex.getDrawTriangleCount();
                                    indexBuffer.drawCount(4, item.vertex.getDrawTriangleCount() * 3);
                                } else {
                                    RenderInfo.Counters.triangles += indexBuffer.length() / 3;
                                    indexBuffer.drawAll(4);
                                }
                                RenderStats.drawCalls++;
                            }

                            // Gives back the texture units taken by shadow maps, so the next item
                            // starts its shadow maps at the same unit. If tex was 4 before the
                            // lights and two shadow maps used units 4 and 5, tex ends at 6 and
                            // returns to 4.
                            tex -= normalSamplers;

                            if (skinnedRenderer.dualFaceRenderer) {
                                GlFacade.enable(2884);
                            }
                            resetCaches();
                        }

                    } else {
                        // An item without a skinned renderer must carry a model renderer, because
                        // it is used without a null check.
                        final ModelRenderer modelRenderer = item.modelRenderer;
                        boolean inFrustum;
                        // A flagged renderer skips the frustum test and is always drawn.
                        inFrustum =  modelRenderer.flagged  || cam.isInFrustum(item.vertex, modelRenderer.getRenderMatrix());

                        if (inFrustum) {
                            // The attribute and batch state set up here are released after the
                            // draw, each only when it is non-null.
                            BatchState lastBatchEnabledVertexAttributes = bindVertex(item.vertex, shaderUniforms);
                            ModelBatch lastModelBatch = prepareDisabled(shaderUniforms);

                            if (item.dualFace) {
                                GlFacade.disable(2884);
                            }

                            if (shaderUniforms.modelMatrixLocation >= 0) {
                                GlFacade.uniformMatrix4fv(shaderUniforms.modelMatrixLocation, 1, false, item.matrix, 0);
                            }

                            final NativeIntBuffer indexBuffer = item.vertex.getIndexBuffer();
                            int lightCount = 0;
                            int processedLights = 0;
                            int normalSamplers = 0;

                            for (int j = 0; j < activeLights.size(); j++) {
                                final Light light = activeLights.get(j);
                                if(!cam.acceptsLight(light) || !cam.isLightVisible(light))continue;
                                switch (light.getLightType()) {
                                    case DIRECTIONAL:
                                        if (shaderUniforms.lightPosition.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPosition.location(lightCount), -light.getWorldDirection().getX(), -light.getWorldDirection().getY(), -light.getWorldDirection().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.location(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                        }

                                        if (lightCount < 2) {
                                            if (light.castsShadows()) {
                                                if (shaderUniforms.lightShadowMatrix.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.lightShadowMatrix.location(lightCount), 1, false, light.shadowMatrix, 0);
                                                }
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), light.getShadowBias(), light.getShadowNormalBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrength.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrength.location(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMap.isActive(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    if (light.shadowBuffer != null && Texture2.isValid(light.shadowBuffer.getTexture())) {
                                                        texture = light.shadowBuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallbackTexture;
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    normalSamplers++;
                                                    tex++;
                                                }
                                            } else {
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;

                                    case POINT:
                                        if (shaderUniforms.lightPosition.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPosition.location(lightCount), light.getWorldPosition().getX(), light.getWorldPosition().getY(), light.getWorldPosition().getZ());
                                        }

                                        if (shaderUniforms.lightDirection.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightDirection.location(lightCount), light.getWorldDirection().getX(), light.getWorldDirection().getY(), light.getWorldDirection().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.location(lightCount), light.getDistance(), light.getAttenuation(), light.getFalloff(), QUARTER_OFFSET);
                                        }

                                        if (lightCount < 2) {
                                            if (light.castsShadows()) {
                                                if (shaderUniforms.lightShadowMatrix.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniformMatrix4fv(shaderUniforms.lightShadowMatrix.location(lightCount), 1, false, light.shadowMatrix, 0);
                                                }
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), light.getShadowBias(), light.getShadowNormalBias(), light.getShadowBlur() / 100.0f, 1.0f);
                                                }
                                                if (shaderUniforms.shadowStrength.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform1f(shaderUniforms.shadowStrength.location(lightCount), light.getShadowStrength());
                                                }

                                                if (shaderUniforms.shadowMap.isActive(shaderProgram, lightCount)) {
                                                    Texture2 texture;
                                                    int textureLocation;

                                                    if (light.shadowBuffer != null && Texture2.isValid(light.shadowBuffer.getTexture())) {
                                                        texture = light.shadowBuffer.getTexture();
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    } else {
                                                        texture = DefaultTextures.fallbackTexture;
                                                        textureLocation = shaderUniforms.shadowMap.location(lightCount);
                                                    }
                                                    bindTextureUnit(tex, texture, textureLocation);
                                                    normalSamplers++;
                                                    tex++;
                                                }
                                            } else {
                                                if (shaderUniforms.shadowParams.isActive(shaderProgram, lightCount)) {
                                                    GlFacade.uniform4f(shaderUniforms.shadowParams.location(lightCount), 0.0f, 0.0f, 0.0f, 0.0f);
                                                }
                                            }
                                        }

                                        break;
                                    case AREA_LIGHT:

                                        if (shaderUniforms.lightPosition.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform3f(shaderUniforms.lightPosition.location(lightCount), light.getWorldPosition().getX(), light.getWorldPosition().getY(), light.getWorldPosition().getZ());
                                        }

                                        if (shaderUniforms.lightParams.isActive(shaderProgram, lightCount)) {
                                            GlFacade.uniform4f(shaderUniforms.lightParams.location(lightCount), light.getDiameter() / 2.0f, ZERO_OFFSET, ZERO_OFFSET, 0.5f);
                                        }

                                        break;
                                }


                                if (shaderUniforms.lightColor.isActive(shaderProgram, lightCount)) {
                                    GlFacade.uniform4f(
                                            shaderUniforms.lightColor.location(lightCount),
                                            light.color.red(),
                                            light.color.green(),
                                            light.color.blue(),
                                            light.intensity * light.color.alpha()
                                    );
                                }

                                processedLights++;
                                lightCount++;

                                // As with the skinned branch, reaching the light limit is the only
                                // draw for this item; the lightCount reset keeps the later draws
                                // from running.
                                if (lightCount >= GpuCaps.maxLights()) {
                                    if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0);
                                    if (item.vertex.hasDrawLimit()) {
                                        RenderInfo.Counters.triangles += item.vertex.getDrawTriangleCount();
                                        indexBuffer.drawCount(4, item.vertex.getDrawTriangleCount() * 3);
                                    } else {
                                        RenderInfo.Counters.triangles += indexBuffer.length() / 3;
                                        indexBuffer.drawAll(4);
                                    }
                                    RenderStats.drawCalls++;
                                    lightCount = 0;
                                    // Only one full batch of lights is drawn per item.
                                    break;
                                }
                            }

                            if (lightCount > 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, (float) lightCount);
                                if (item.vertex.hasDrawLimit()) {
                                    RenderInfo.Counters.triangles += item.vertex.getDrawTriangleCount();
                                    indexBuffer.drawCount(4, item.vertex.getDrawTriangleCount() * 3);
                                } else {
                                    RenderInfo.Counters.triangles += indexBuffer.length() / 3;
                                    indexBuffer.drawAll(4);
                                }
                                RenderStats.drawCalls++;
                                processedLights++;
                            }

                            if (processedLights == 0) {
                                if (shaderUniforms.lightCountLocation >= 0) GlFacade.uniform1f(shaderUniforms.lightCountLocation, 0.0f);
                                if (item.vertex.hasDrawLimit()) {
                                    RenderInfo.Counters.triangles += item.vertex.getDrawTriangleCount();
                                    indexBuffer.drawCount(4, item.vertex.getDrawTriangleCount() * 3);
                                } else {
                                    RenderInfo.Counters.triangles += indexBuffer.length() / 3;
                                    indexBuffer.drawAll(4);
                                }
                                RenderStats.drawCalls++;
                            }

                            // Gives back this item's shadow-map texture units, as in the skinned
                            // branch.
                            tex -= normalSamplers;

                            if (item.dualFace) {
                                GlFacade.enable(2884);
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
                    GlFacade.resetProgram();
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


    /**
     * Per-frame inputs for renderScene2. Its fields are read without null checks.
     */
    public static class RenderContext {
        public World world;
        public Camera camera;
        public Vector3 cameraPosition;
        public float[] viewMatrix;
        public float[] projectionMatrix;
        public float[] normalMatrix;
        public float[] worldMatrix;

        public final boolean[] visibilityFlags = new boolean[1];

        public List<Renderable> renderables;
        public List<HPOPV2> hpopModels;
        public List<STerrain> terrains;
        public List<GizmoElement> gizmos;

        public RenderContext() {}
    }

    public interface RenderFilter {
        boolean acceptModel(ModelRenderer renderer);

        boolean acceptsSkinned(SkinnedModelRenderer renderer);
    }

    /**
     * applyPass returns the next free texture unit. prepareMaterial is called after the item's
     * draws with the unit count at that point.
     */
    public interface ShaderPass {
        void prepareMaterial(
                Material material,
                ShaderBinder binder,
                ShaderProgram shaderProgram,
                int tex,
                ShaderUniforms shaderUniforms,
                Camera cam
        );

        int applyPass(
                Material material,
                ShaderBinder binder,
                ShaderProgram shaderProgram,
                int tex,
                ShaderUniforms shaderUniforms,
                Camera cam
        );
    }

    public interface ModelDrawer {
        void drawModel(
                ModelRenderer renderer,
                Material material,
                Vertex vertex,
                float[] matrix,
                float flipDirection,
                boolean flagged
        );

        void drawSkinned(
                SkinnedModelRenderer renderer,
                Material material,
                Vertex vertex,
                float[] matrix,
                float flipDirection,
                boolean flagged
        );
    }
}
