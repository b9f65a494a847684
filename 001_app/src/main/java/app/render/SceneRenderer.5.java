package app.render;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;

import app.gl30.GlFacade;
import app.geometry.Matrix4;
import app.gui.GuiDrawer;
import app.gui.GuiRenderer;
import app.math.MathUtil;
import app.math.MatrixUtil;
import app.render.scene.IndexedValues;
import app.render2.Framebuffer;
import render.skybox.AtmosSkyboxRenderer;
import render.skybox.SimpleSkyboxRenderer;
import app.scene2.EngineState;
import app.shader3.ShaderParams;
import app.shader3.ShaderUniforms;
import app.terrain.TerrainRenderer;
import app.texture.Texture2;
import render.gpu.BatchState;
import render.gpu.DrawBatch;
import render.gpu.GpuCaps;
import render.gpu.ModelBatch;
import render.gpu.TransparentDraw;
import render.gpu.TriangleIndices;
import shader.ShaderProgram;
import skinning.Bone;
import skinning.Skeleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jme3.math.Vector4f;

/**
 * Static rendering helpers shared by every pass: vertex and skinning attribute binding, camera
 * uniform upload and framebuffer creation. All fields are static, so the light lists, the default
 * TriangleIndices and the draw counters are shared by every caller.
 */
public abstract class SceneRenderer {
    public static final float ZERO_OFFSET= 0;
    public static final float QUARTER_OFFSET= .25F;
    public static World world;
    public static int drawCount=0;
    public static int batchCount;


    /**
     * Filter that accepts every model and every skinned model.
     */
    public static final RenderFilter ALWAYS_VISIBLE = new RenderFilter() {
        @Override
        public boolean acceptsSkinned(SkinnedModelRenderer r) {
            return true;
        }

        @Override
        public boolean acceptModel(ModelRenderer r) {
            return true;
        }
    };

    /**
     * Draw callbacks for static and skinned models. Each receives the resolved material, the
     * vertex data, a bounding sphere, the alpha and whether depth is written.
     */
    public interface ModelDrawer {
        void drawModel(ModelRenderer r,
                       Material mat,
                       Vertex vertex,
                       float[] sphere,
                       float alpha,
                       boolean depthWrite);

        void drawSkinned(SkinnedModelRenderer r,
                         Material mat,
                         Vertex vertex,
                         float[] sphere,
                         float alpha,
                         boolean depthWrite);
    }

    public interface RenderFilter {
        boolean acceptsSkinned(SkinnedModelRenderer r);

        boolean acceptModel(ModelRenderer r);
    }

    public static final TerrainRenderer terrainRenderer = new TerrainRenderer();
    public static final SimpleSkyboxRenderer skyboxRenderer = new SimpleSkyboxRenderer();
    public static final AtmosSkyboxRenderer atmosphereRenderer = new AtmosSkyboxRenderer();
    public static final List<Light> lights = new ArrayList<>();
    public static final List<JAVARuntime.Light> runtimeLights = new ArrayList<>();
    public static final List<Light> shadowLights = new ArrayList<>();
    public static final List<Light> activeLights = new ArrayList<>();
    public static final List<TransparentDraw> transparentDraws = new ArrayList<>();
    public static final Vector4f tempVector = new Vector4f();
    public static final Matrix4 tempMatrix = new Matrix4();
    public static boolean initialized = false;



    /**
     * Unbinds the target and passes it the current draw and batch counters.
     */
    public static void setViewport(Framebuffer target) {
        target.unbind(drawCount, batchCount);
    }

    /**
     * Runs at the start of every bind method, so the GUI drawer and renderer are reset before
     * attributes are bound.
     */
    public static void resetCaches() {
        GuiDrawer.reset();
        GuiRenderer.reset();
    }

    public static void releaseVertex(BatchState state) {
        releaseVertexAttributes(state);
    }

    /** Registers the shader hosts of the skybox renderers; runs only once. */
    public static void R() {
        // The flag is set before the hosts are registered, so a second call returns early even if
        // an initialize call below throws.
        if (initialized) return;
        initialized = true;

        // Both skybox hosts route to the same static helpers. beginTarget binds with the default
        // state, and endTarget unbinds.
        skyboxRenderer.initialize(new SimpleSkyboxRenderer.SimpleShaderHost() {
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

    public static final TriangleIndices batch = new TriangleIndices();

    /**
     * This is one shared mutable instance. applyDefaults changes it for every later bind and
     * target creation.
     */
    public static TriangleIndices getDefaultState() {
        return batch;
    }

    public static List getPasses() {
        return transparentDraws;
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
                                             int flags) {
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
                if (model.getMesh().getBindMatrix() != null) {
                    GlFacade.uniformMatrix4fv(uniforms.bindMatrixUniform, 1, false, model.getMesh().getBindMatrix(), 0);
                } else {
                    GlFacade.uniformMatrix4fv(uniforms.bindMatrixUniform, 1, false, Matrix4.identity(), 0);
                }
            }
            jointAttr = uniforms.jointIndexAttribute;
            if (uniforms.jointIndexAttribute >= 0 && model.getMesh().getJointIndices() != null) {
                NativeFloatBuffer buffer = model.getMesh().getJointIndices();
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
            if (uniforms.jointWeightAttribute >= 0 && model.getMesh().getJointWeights() != null) {
                NativeFloatBuffer buffer = model.getMesh().getJointWeights();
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
        return new DrawBatch(hasSkinning, weightAttr, jointAttr, flags);
    }

    /**
     * Same binding as bindSkinnedModel, but driven by a Skeleton. There is no disabled or forced
     * check and no joint limit check, and every bone's matrix is uploaded.
     */
    public static DrawBatch bindSkeleton(Skeleton model,
                                         ShaderUniforms uniforms,
                                         ShaderProgram program,
                                         int flags) {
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
        if (uniforms.jointIndexAttribute >= 0 && model.getMesh().getJointIndices() != null) {
            NativeFloatBuffer buffer = model.getMesh().getJointIndices();
            GlFacade.enableVertexAttribArray(uniforms.jointIndexAttribute);
            hasSkinning = buffer.attachToAttribute(uniforms.jointIndexAttribute, 3, 3);
            if (!hasSkinning) {
                GlFacade.disableVertexAttribArray(uniforms.jointIndexAttribute);
                jointAttr = -1;
            }
        }
        if (uniforms.jointWeightAttribute >= 0 && model.getMesh().getJointWeights() != null) {
            NativeFloatBuffer buffer = model.getMesh().getJointWeights();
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
        return new DrawBatch(hasSkinning, weightAttr, jointAttr, flags);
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
                NativeFloatBuffer buffer = vertex.getPositions();
                // The test needs more than 3 floats, so a buffer holding exactly one vertex is
                // treated as absent.
                if (buffer != null && buffer.size() > 3) {
                    // The counter adds floats divided by 3, so 36 position floats count as 12
                    // vertices.
                    RenderStats.Counters.vertexCount += buffer.size() / 3;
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
            NativeFloatBuffer buffer = vertex.getTexCoords();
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
            NativeFloatBuffer buffer = vertex.getBones();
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
        LigthSettings light = EngineState.instance.getLightSettings();
        // ACES parameters are written only in ACES mode. In any other mode the program keeps
        // whatever values it held before.
        if (light.tonemapV2 == LigthSettings.TonemapMode.ACES) {
            if (uniforms.slopeUniform.isPresent(program)) {
                GlFacade.uniform1f(uniforms.slopeUniform.getLocation(), light.slope);
            }
            if (uniforms.toeUniform.isPresent(program)) {
                GlFacade.uniform1f(uniforms.toeUniform.getLocation(), light.toe);
            }
            if (uniforms.shoulderUniform.isPresent(program)) {
                GlFacade.uniform1f(uniforms.shoulderUniform.getLocation(), light.shoulder);
            }
            if (uniforms.blackClipUniform.isPresent(program)) {
                GlFacade.uniform1f(uniforms.blackClipUniform.getLocation(), light.blackClip);
            }
            if (uniforms.whiteClipUniform.isPresent(program)) {
                GlFacade.uniform1f(uniforms.whiteClipUniform.getLocation(), light.whiteClip);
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

        if (uniforms.exposureUniform >= 0) {
            // Exposure is clamped at zero: a camera exposure of 2 with a light exposure of -0.5
            // gives -1, which uploads as 0.
            GlFacade.uniform1f(uniforms.exposureUniform, MathUtil.max(ZERO_OFFSET, camera.getExposure() * light.getExposure()));
        }
        // The camera's ambient color takes precedence over the light settings. If both are null,
        // the uniform is left unchanged.
        if (uniforms.ambientColorUniform >= 0) {
            ColorINT color = camera.getAmbientColor();
            if (color == null) color = light.getAmbientColor();
            if (color != null) {
                // Each channel is multiplied by alpha, so red 0.8 with alpha 0.5 uploads as 0.4.
                float alpha = color.alpha();
                GlFacade.uniform3f(uniforms.ambientColorUniform,
                        color.red() * alpha,
                        color.green() * alpha,
                        color.blue() * alpha);
            }
        }
        if (uniforms.gammaUniform >= 0) {
            GlFacade.uniform1f(uniforms.gammaUniform, camera.getGamma() * light.getGamma());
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
        if (uniforms.cameraPositionUniform >= 0) {
            GlFacade.uniform3f(uniforms.cameraPositionUniform, cameraPosition.getX(), cameraPosition.getY(), cameraPosition.getZ());
        }
        if (uniforms.clearColorUniform >= 0) {
            ColorINT clearColor = camera.getClearColor();
            if (clearColor == null) clearColor = light.getClearColor();
            if (clearColor != null) {
                GlFacade.uniform4f(uniforms.clearColorUniform,
                        clearColor.red(),
                        clearColor.green(),
                        clearColor.blue(),
                        clearColor.alpha());
            }
        }
        if (uniforms.scaleUniform >= 0) {
            GlFacade.uniform2f(uniforms.scaleUniform, scaleX, scaleY);
        }
        // Fog is written only when the shader has both the color and range uniforms. With fog off,
        // the color is set to transparent black and the range is left as it was.
        if (uniforms.fogColorUniform >= 0) {
            if (camera.isFogEnabled()) {
                if (uniforms.fogRangeUniform >= 0) {
                    ColorINT fogColor = light.fogColor;
                    GlFacade.uniform4f(uniforms.fogColorUniform,
                            fogColor.red(),
                            fogColor.green(),
                            fogColor.blue(),
                            fogColor.alpha());

                    float fogStart = light.getFogStart();
                    float fogEnd = light.getFogEnd();
                    if (uniforms.fogRangeUniform >= 0) {
                        GlFacade.uniform2f(uniforms.fogRangeUniform, fogStart, fogEnd);
                    }
                }
            } else {
                GlFacade.uniform4f(uniforms.fogColorUniform, 0, 0, 0, 0);
            }
        }
        // the texture unit is returned unchanged
        return textureUnit;
    }

    public static void applyDefaults(int red, int green, int blue) {
        batch.set(red, green, blue);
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
        // 33984 is GL_TEXTURE0
        GlFacade.activeTexture(33984 + textureUnit);
        texture.bind();
        return textureUnit + 1;
    }

    public static BatchState bindVertexPass(ShaderUniforms instance, Vertex mesh) {
        return bindVertex(mesh, instance);
    }

    public static Framebuffer createRenderTarget(int width, int height, int color) {
        return createFramebuffer(width, height, color, 1, true);
    }

    public static Framebuffer createRenderTargetWithSamples(int width, int height, int color, int samples) {
        return createFramebuffer(width, height, color, samples, true);
    }

    /**
     * The new target is cleared to transparent black once, marked as cleared, and unbound before
     * it is returned.
     */
    public static Framebuffer createFramebuffer(int width, int height, int color, int samples, boolean depth) {
        Framebuffer framebuffer = new Framebuffer(width, height, color, samples, depth);
        framebuffer.bind(width, height, color);
        GlFacade.clearColor(0, 0, 0, 0);
        // 16640 = GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, 16384 = GL_COLOR_BUFFER_BIT
        GlFacade.clear(depth ? 16640 : 16384);
        framebuffer.cleared = true;
        framebuffer.unbind(drawCount, batchCount);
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
}
