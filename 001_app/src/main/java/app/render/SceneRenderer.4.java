package app.render;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_CULL_FACE;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_TRIANGLES;

import app.feature.FeatureGate;
import app.gl30.GlFacade;
import app.geometry.Matrix4;
import app.material.MaterialBinding;
import app.render2.Framebuffer;
import app.scene.Renderable;
import app.scene.RenderEntry;
import app.script.ProfilerSample;
import app.script.ScriptBridge;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderParams;
import app.shader3.ShaderUniforms;
import app.stats.RenderStats;
import app.terrain.TerrainRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import render.gpu.BatchState;
import render.gpu.DrawBatch;
import render.gpu.ModelBatch;
import render.gpu.TriangleIndices;

import render.skybox.SimpleSkyboxRenderer;

import shader.ShaderProgram;

import skinning.Skeleton;

public abstract class SceneRenderer {
    public static final float QUARTER_OFFSET = 0.25f;
    /**
     * These are mutable statics passed to every framebuffer unbind in this class.
     */
    public static int drawCount;
    public static int batchCount;
    /**
     * Accepts every renderer. With this filter, only the enabled, castShadow and hidden flags and
     * the frustum test decide what casts a shadow.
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
    public static final TriangleIndices triangleIndices = new TriangleIndices();
    public static final Matrix4 matrix = new Matrix4();
    public static final SimpleSkyboxRenderer skyboxRenderer = new SimpleSkyboxRenderer();
    public static final List<JAVARuntime.Light> lights = new ArrayList<>();
    public static final TerrainRenderer terrainRenderer = new TerrainRenderer();

    public interface RenderFilter {
        boolean acceptsSkinned(SkinnedModelRenderer renderer);

        boolean acceptModel(ModelRenderer renderer);
    }

    /**
     * In the shadow pass applyPass runs at most once per material, with the attribute set returned
     * by applyCameraUniforms.
     */
    public interface ShaderPass {
        int applyPass(Material material, ShaderBinder binder, ShaderProgram program,
                      int pass, ShaderUniforms attributeSet, Camera camera);

        void prepareMaterial(Material material, ShaderBinder binder, ShaderProgram program,
                             int pass, ShaderUniforms attributeSet, Camera camera);
    }

    /**
     * Renders every shadow-casting renderer of the given objects into the light's shadow map. Null
     * objects, materials, entries and renderers are skipped.
     */
    public static void renderShadowMap(Light light, Camera camera, List<Renderable> objects) {
        // The shadow framebuffer is created lazily on first use, as a square target with side
        // getShadowResolution(). It is cleared once to transparent black with depth, marked
        // cleared and unbound, so the first shadow render starts from an empty map.
        if (light.shadowFramebuffer == null) {
            light.shadowFramebuffer = new Framebuffer(light.getShadowResolution(), light.getShadowResolution(), 100, 1, null, true, true);
            light.shadowFramebuffer.bind(light.getShadowResolution(), light.getShadowResolution(), 100);
            GlFacade.clearColor(0f, 0f, 0f, 0f);
            GlFacade.clear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            light.shadowFramebuffer.cleared = true;
            light.shadowFramebuffer.unbind(drawCount, batchCount);
        }
        // This bind runs on every call, including the first one right after creation. All draws
        // below land in the light's shadow map until the unbind near the end.
        light.shadowFramebuffer.bind(light.getShadowResolution(), light.getShadowResolution(), 100);

        GlFacade.resetState();

        // The light's near and far planes go to applyCameraUniforms in place of the camera's.
        float n,f;

        n=light.getNearPlane();
        f=light.getFarPlane();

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
                                ShaderBinder shaderBinder = activeMaterialPass.getShaderBinder();
                                // This check sits outside the try below. A ready binding with a
                                // null shader binder therefore throws out of renderShadowMap and
                                // stops the whole pass.
                                Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
                                // Breaking out of this block when compile() fails skips both the
                                // drawing and the invalidate() call at the end.
                                existing: {
                                    RenderShader materialShader1 = activeMaterialPass.shader;
                                    if (!materialShader1.compile()) break existing;
                                    try {
                                        ShaderProgram shader = materialShader1.getProgram();
                                        ShaderUniforms attributeSet = materialShader1.getAttributeSet();
                                        ShaderParams uniformSet = materialShader1.getUniformSet();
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
                                                                || modelRenderer.hidden
                                                                || !renderFilter.acceptModel(modelRenderer)) continue;
                                                        // Renderers with ignoreCulling skip the
                                                        // light-frustum test and always cast.
                                                        boolean inShadowLight = modelRenderer.ignoreCulling
                                                                || light.isInFrustum(renderVertex, modelRenderer.getRenderMatrix());
                                                        if (!inShadowLight) continue;

                                                        if (!applied) {
                                                            // The value applyPass returns is not kept for plain
                                                            // models.
                                                            shaderPass.applyPass(material, shaderBinder, shader,
                                                                    applyCameraUniforms(calcViewMatrix, calcInverseViewMatrix, calcFrustumMatrix, calcInverseFrustumMatrix, camera, position,
                                                                            shader, material, attributeSet, uniformSet, n, f, 0, renderOffset),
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
                                                        if(renderVertex.isTriangulated()) {
                                                            LodLevel.DrawStats.triangleCount += renderVertex.getTriangleCount();
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES, renderVertex.getTriangleCount() * 3);
                                                        } else {
                                                            LodLevel.DrawStats.triangleCount += vertexTriangleBuffer.length() / 3;
                                                            vertexTriangleBuffer.drawAll(GL_TRIANGLES);
                                                        }
                                                        RenderStats.drawCalls++;

                                                        if (modelRenderer.dualFaceRenderer)
                                                            GlFacade.enable(GL_CULL_FACE);
                                                        GlFacade.finishDraw();
                                                    }
                                                }

                                                if (!entry.getSkinnedRenderers().isEmpty()) {
                                                    int skinnedCount = entry.getSkinnedRenderers().size();
                                                    for (int si = 0; si < skinnedCount; si++) {
                                                        SkinnedModelRenderer skinnedRenderer = entry.getSkinnedRenderers().get(si);
                                                        if (skinnedRenderer == null) continue;
                                                        if (!skinnedRenderer.enabled || !skinnedRenderer.castShadow
                                                                || skinnedRenderer.hidden || !renderFilter.acceptsSkinned(skinnedRenderer))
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
                                                                            shader, material, attributeSet, uniformSet, n, f, 0, renderOffset),
                                                                    attributeSet, camera);
                                                            applied = true;
                                                        }
                                                        DrawBatch skeletonBuffers = bindSkinnedModel(skinnedRenderer, attributeSet, shader, pass);
                                                        int passIndex = skeletonBuffers.passIndex;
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
                                                        float[] shadowMatrixTl = skinnedRenderer.getRenderMatrix();
                                                        if (attributeSet.modelMatrixLocation >= 0)
                                                            GlFacade.uniformMatrix4fv(attributeSet.modelMatrixLocation, 1, false, shadowMatrixTl, 0);
                                                        NativeIntBuffer vertexTriangleBuffer = renderVertex.getTriangles();

                                                        if(renderVertex.isTriangulated()) {
                                                            LodLevel.DrawStats.triangleCount += renderVertex.getTriangleCount();
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES, renderVertex.getTriangleCount() * 3);
                                                        } else {
                                                            LodLevel.DrawStats.triangleCount += vertexTriangleBuffer.length() / 3;
                                                            vertexTriangleBuffer.drawAll(GL_TRIANGLES);
                                                        }
                                                        RenderStats.drawCalls++;

                                                        if (skinnedRenderer.dualFaceRenderer)
                                                            GlFacade.enable(GL_CULL_FACE);
                                                        releaseSkeleton(skeletonBuffers);
                                                        // The render flag is reset to 0 after each skinned
                                                        // draw so the next draw starts from that value.
                                                        setRenderFlag(attributeSet, 0);
                                                        GlFacade.finishDraw();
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
                                                            || skinnedRenderer.hidden || !renderFilter.acceptsSkinned(skinnedRenderer)
                                                            || !skinnedRenderer.usesSkeletons())
                                                        continue;
                                                    for (int bi = 0; bi < skinnedRenderer.getSkeletonCount(); bi++) {
                                                        Skeleton skeleton = skinnedRenderer.getSkeleton(bi);
                                                        Vertex skeletonVertex = skeleton.getVertex();
                                                        // Skeletons without a vertex or without triangles
                                                        // are skipped before any uniforms are applied.
                                                        if (skeletonVertex == null || skeletonVertex.getTriangles() == null) continue;

                                                        // applied is set even when this call is skipped, so
                                                        // later skeletons use pass 0.
                                                        int pass = applied ? 0 : shaderPass.applyPass(material, shaderBinder, shader,
                                                                applyCameraUniforms(calcViewMatrix, calcInverseViewMatrix, calcFrustumMatrix, calcInverseFrustumMatrix, camera, position,
                                                                        shader, material, attributeSet, uniformSet, n, f, 0, renderOffset),
                                                                attributeSet, camera);
                                                        applied = true;

                                                        DrawBatch skeletonBuffers = bindSkeleton(skeleton, attributeSet, shader, pass);
                                                        int passIndex = skeletonBuffers.passIndex;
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

                                                        if(skeletonVertex.isTriangulated()) {
                                                            LodLevel.DrawStats.triangleCount += skeletonVertex.getTriangleCount();
                                                            vertexTriangleBuffer.drawElements(GL_TRIANGLES, skeletonVertex.getTriangleCount() * 3);
                                                        } else {
                                                            LodLevel.DrawStats.triangleCount += vertexTriangleBuffer.length() / 3;
                                                            vertexTriangleBuffer.drawAll(GL_TRIANGLES);
                                                        }
                                                        RenderStats.drawCalls++;

                                                        if (skinnedRenderer.dualFaceRenderer)
                                                            GlFacade.enable(GL_CULL_FACE);
                                                        releaseSkeleton(skeletonBuffers);
                                                        releaseVertexAttributes(vertexBatchState);
                                                        setRenderFlag(attributeSet, 0);
                                                        GlFacade.finishDraw();
                                                    }
                                                }
                                            }
                                        }
                                        // Parts are drawn whether or not the material has entries.
                                        // Each part is always tested against the light frustum and
                                        // is bound and released on its own.
                                        if (material.hasParts()) {
                                            float renderOffset = 1.0f;
                                            for (int pi = 0; pi < material.getPartCount(); pi++) {
                                                Vertex partVertex = material.getPartVertex(pi);
                                                if (partVertex == null) continue;
                                                float[] partMatrix = material.getPartMatrix(pi);
                                                if (!light.isInFrustum(partVertex, partMatrix)) continue;

                                                if (!applied) {
                                                    shaderPass.applyPass(material, shaderBinder, shader,
                                                            applyCameraUniforms(calcViewMatrix, calcInverseViewMatrix, calcFrustumMatrix, calcInverseFrustumMatrix, camera, position,
                                                                    shader, material, attributeSet, uniformSet, n, f, 0, renderOffset),
                                                            attributeSet, camera);
                                                    applied = true;
                                                }
                                                BatchState vertexBuffers = bindVertex(partVertex, attributeSet);
                                                ModelBatch indexRange = prepareDisabled(attributeSet);

                                                float[] partShadowMatrix = partMatrix;
                                                if (attributeSet.modelMatrixLocation >= 0)
                                                    GlFacade.uniformMatrix4fv(attributeSet.modelMatrixLocation, 1, false, partShadowMatrix, 0);
                                                NativeIntBuffer vertexTriangleBuffer = partVertex.getTriangles();

                                                if(partVertex.isTriangulated()) {
                                                    LodLevel.DrawStats.triangleCount += partVertex.getTriangleCount();
                                                    vertexTriangleBuffer.drawElements(GL_TRIANGLES, partVertex.getTriangleCount() * 3);
                                                } else {
                                                    LodLevel.DrawStats.triangleCount += vertexTriangleBuffer.length() / 3;
                                                    vertexTriangleBuffer.drawAll(GL_TRIANGLES);
                                                }
                                                RenderStats.drawCalls++;

                                                if (vertexBuffers != null) releaseVertexAttributes(vertexBuffers);
                                                if (indexRange != null) releasePass(indexRange);
                                                resetCaches();
                                                GlFacade.finishDraw();
                                            }
                                        }
                                    } catch (Exception | Error ex) {
                                        ex.printStackTrace();
                                    }
                                    materialShader1.invalidate();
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
        light.shadowFramebuffer.unbind(drawCount, batchCount);
        LodLevel.DeferredQueue.submit(light.shadowFramebuffer);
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

            if (vertex.isTriangulated()) {
                LodLevel.DrawStats.triangleCount += vertex.getTriangleCount();
                triangles.drawElements(GL_TRIANGLES, vertex.getTriangleCount()*3);
            } else {
                LodLevel.DrawStats.triangleCount += triangles.length()/3;
                triangles.drawAll(GL_TRIANGLES);
            }
            RenderStats.drawCalls++;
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

            if (vertex.isTriangulated()) {
                LodLevel.DrawStats.triangleCount += vertex.getTriangleCount();
                triangles.drawElements(GL_TRIANGLES, vertex.getTriangleCount()*3);
            } else {
                LodLevel.DrawStats.triangleCount += triangles.length()/3;
                triangles.drawAll(GL_TRIANGLES);
            }
            RenderStats.drawCalls++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
