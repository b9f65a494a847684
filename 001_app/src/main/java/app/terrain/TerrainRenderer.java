/*
 * Draws terrain chunks through one of two shader pipes, picked by each terrain's shader type:
 * Simple terrains go through pipe A and NormalMap terrains through pipe B. init loads the shared
 * light shader sources and creates the GL context. setGl then builds both pipe shaders by splicing
 * per-pipe code and light modules into a common base source. Each frame, renderTerrains binds a
 * pipe once, uploads the world lighting uniforms, and walks every visible terrain's chunks. For
 * each chunk it picks a LOD by distance, binds the height map and splat layers, then draws once
 * per batch of lights. The shaderBound flag links the bind and release steps: a pipe is only
 * compiled and set up while it is false.
 */
package app.terrain;

import android.opengl.GLES20;
import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import core.RenderStats;

import app.gl30.GlFacade;
import app.geometry.Matrix4;
import app.heightfield.TerrainLod;
import app.ref.DefaultTextures;
import app.render.Renderer;
import app.scene2.EngineState;
import app.shader3.RenderShader;
import app.shader3.ShaderUniforms;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Native.Base.NativeIntBuffer;

import core.AssetRoot;

import host.EngineHost;

import assets.AssetLoader;

import texture.Texture2;

import app.shaderdata.RenderBackend;
import app.shaderdata.ShaderDefineEntry;
import app.shaderdata.ShaderFlag;

import math.MathUtil;

import render.gpu.GpuCaps;

import shader.ShaderProgram;

import terrain.collision.TerrainColliderSet;
import terrain.collision.TerrainLayerSlot;
import terrain.collision.TerrainSplatTile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Call init before renderTerrains, because only init (through setGl) assigns gl and builds
 * pipeAShader and pipeBShader. renderTerrains returns early while gl is null. One instance holds
 * the bound program and the scratch vectors, so its draw methods are not meant for concurrent use.
 */
public class TerrainRenderer {
    /**
     * These names serve as the ShaderFlag entries in the default define lists and as the keys that
     * applyShaderDefines sets true or false before each compile.
     */
    public static final String enableGGXDefine = "enableGGX";
    public static final String enableBRDFDefine = "enableBRDF";
    public static final String enableDotSpecularDefine = "enableDotSpecular";
    public static final String enableTonemapDefine = "enableTonemap";
    public static final String enableUncharted2Define = "enableUncharted2";
    public static final String enableACESDefine = "enableACES";
    public static final String enableFogDefine = "enableFog";
    public static final String fogSqrtDefine = "fogSQRT";

    /**
     * The base sources wrap each pipe: buildPipeShader replaces their [INSERT_CODE] token with the
     * contents of the matching pipe file below.
     */
    public static final String terrainBaseVertexPath = "Engine/Graphics/Shaders/Material/Material/Terrain/baseVertex.vshader";
    public static final String terrainBaseFragmentPath = "Engine/Graphics/Shaders/Material/Material/Terrain/baseFragment.fshader";
    public static final String pipeAVertexPath = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeA/vertex.vshader";
    public static final String pipeAFragmentPath = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeA/fragment.fshader";
    public static final String pipeBVertexPath = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeB/vertex.vshader";
    public static final String pipeBFragmentPath = "Engine/Graphics/Shaders/Material/Material/Terrain/PipeB/fragment.fshader";

    /**
     * This cache is static, so every instance shares it and init reads the file only once. It must
     * be non-null before buildPipeShader runs, because String.replace throws NullPointerException
     * when the replacement is null.
     */
    public static String lightModuleSource = null;
    public static final String lightModulePath = "Light/Module";

    public static String lightExtSource = null;
    public static final String lightExtPath = "Light/LightExt";

    /**
     * When true, buildPipeShader turns on dumpSource and debug for each RenderShader it creates.
     */
    public static boolean debugShaders = false;

    /**
     * renderTerrains uses pipeAShader for Simple terrains and pipeBShader for NormalMap terrains.
     * Both stay null until loadShaders runs.
     */
    public RenderShader pipeAShader;
    public RenderShader pipeBShader;
    /**
     * This is set by bindPipeA or bindPipeB after a successful compile. drawLightPasses checks
     * which uniform array elements exist in this program.
     */
    public ShaderProgram currentPass;

    /**
     * This is assigned only by setGl, so it stays null unless init produced an OGLES3 context.
     */
    public OGLES2 gl;
    /**
     * buildPipeShader passes this list through RenderBackend.fromFlags for every shader it builds.
     */
    public final List<ShaderFlag> defaultDefinesA = new ArrayList<ShaderFlag>(){{
        add(new ShaderFlag(enableGGXDefine));
        add(new ShaderFlag(enableBRDFDefine));
        add(new ShaderFlag(enableDotSpecularDefine));
        add(new ShaderFlag(enableTonemapDefine));
        add(new ShaderFlag(enableUncharted2Define));
        add(new ShaderFlag(enableACESDefine));
        add(new ShaderFlag(enableFogDefine));
        add(new ShaderFlag(fogSqrtDefine));
    }};
    public final List<ShaderFlag> defaultDefinesB = new ArrayList<ShaderFlag>(){{
        add(new ShaderFlag(enableGGXDefine));
        add(new ShaderFlag(enableBRDFDefine));
        add(new ShaderFlag(enableDotSpecularDefine));
        add(new ShaderFlag(enableTonemapDefine));
        add(new ShaderFlag(enableUncharted2Define));
        add(new ShaderFlag(enableACESDefine));
        add(new ShaderFlag(enableFogDefine));
        add(new ShaderFlag(fogSqrtDefine));
    }};
    /**
     * This list starts empty and is handed to RenderBackend.fromDefines in buildPipeShader.
     */
    public final List<ShaderDefineEntry> pipeAShaderDefines = new ArrayList<>();
    public final List<ShaderDefineEntry> pipeBShaderDefines = new ArrayList<>();
    /**
     * This flag guards loadShaders, so later setGl calls do not rebuild the two pipes.
     */
    public boolean shadersLoaded = false;
    /**
     * init creates this once and matches it to the configured GL version.
     */
    public OGLES glContext = null;

    /**
     * These scratch objects are reused for every chunk and layer, so drawing makes no new vectors
     * or matrices. lightDirTemp holds a chunk's centre, and layerSizesTemp and layerSpecularTemp
     * hold per-layer RGB values.
     */
    public final Matrix4 matrixTemp = new Matrix4();
    public final Vector3 lightDirTemp = new Vector3();
    public final Vector3 tempVectorM = new Vector3();
    public final Vector3 layerSizesTemp = new Vector3();
    public final Vector3 layerSpecularTemp = new Vector3();
    /**
     * While true, bindPipeA and bindPipeB skip the compile and setup steps. releaseShaders clears
     * it so the next bind starts fresh.
     */
    public boolean shaderBound = false;

    /**
     * Points the sampler uniform at the given unit, activates GL_TEXTURE0 plus that index, binds
     * the texture there, and returns the next free unit. For example, index 3 binds to GL_TEXTURE3
     * and returns 4. A null texture throws before any GL call is made.
     */
    public static int bindTextureUnit(int textureIndex, Texture2 texture, int location) {
        if (texture == null) {
            throw new RuntimeException("the texture can't be null");
        }

        GlFacade.uniform1i(location, textureIndex);
        GlFacade.activeTexture(GLES20.GL_TEXTURE0 + textureIndex);
        texture.bind();
        return textureIndex + 1;
    }

    /**
     * Visibility is left entirely to Camera.shouldRender. renderTerrains calls this twice per
     * terrain: once to decide which pipes are needed and once in each draw loop.
     */
    public final boolean isTerrainVisible(STerrain terrain, Camera camera) {
        return camera.shouldRender(terrain);
    }

    /**
     * When nothing is bound, this applies the current world's defines, compiles pipe A, uploads
     * the lighting uniforms for the camera, and makes the program current. A failed compile
     * returns false and leaves shaderBound false. When a pipe is already bound, none of this runs
     * and the existing program stays in use.
     */
    public final boolean bindPipeA(OGLES2 gl, Camera camera) {
        if (!shaderBound) {
            RenderShader shader = pipeAShader;
            applyShaderDefines(shader);
            if (!shader.compile()) {
                return false;
            }
            currentPass = shader.getProgram();
            applyPipeUniforms(shader, currentPass, camera);
            shaderBound = true;
            gl.withShader(currentPass.getShader());
            shaderBound = true;
        }
        return gl != null;
    }

    /**
     * This mirrors bindPipeA but compiles and sets up pipeBShader.
     */
    public final boolean bindPipeB(OGLES2 gl, Camera camera) {
        if (!shaderBound) {
            RenderShader shader = pipeBShader;
            applyShaderDefines(shader);
            if (!shader.compile()) {
                return false;
            }
            currentPass = shader.getProgram();
            applyPipeUniforms(shader, currentPass, camera);
            shaderBound = true;
            gl.withShader(currentPass.getShader());
            shaderBound = true;
        }
        return gl != null;
    }

    /**
     * This turns on ignoring attribute errors in the GL wrapper, binds pipe A, and uploads the
     * projection matrix as u_PMatrix. It returns false without uploading anything if the bind
     * failed.
     */
    public final boolean beginPipeA(float[] projectionMatrix, Camera camera) {
        gl.setIgnoreAttributeException(true);
        if (bindPipeA(this.gl, camera)) {
            this.gl.uniformMatrix4("u_PMatrix", projectionMatrix);
            return true;
        }
        return false;
    }

    /**
     * This is the pipe B counterpart of beginPipeA, with the same projection upload.
     */
    public final boolean beginPipeB(float[] projectionMatrix, Camera camera) {
        gl.setIgnoreAttributeException(true);
        if (bindPipeB(this.gl, camera)) {
            this.gl.uniformMatrix4("u_PMatrix", projectionMatrix);
            return true;
        }
        return false;
    }

    /**
     * Uploads the per-frame lighting state from the current world's settings and the camera. Each
     * uniform is written only when its location exists in the program, so a shader variant without
     * a uniform is simply skipped. The caller must have bound the program first.
     */
    public final void applyPipeUniforms(RenderShader shader, ShaderProgram pass, Camera camera) {
        ShaderUniforms attrs = shader.getAttributeSet();
        LigthSettings settings = EngineState.currentWorld.getLightSettings();

        // The five ACES curve parameters are sent only when ACES tonemapping is active. With any
        // other mode, their uniforms keep whatever value they last had.
        if (settings.tonemapV2 == LigthSettings.TonemapMode.ACES) {
            if (attrs.acesSlope.isPresent(pass)) {
                GlFacade.uniform1f(attrs.acesSlope.getLocation(), settings.slope);
            }
            if (attrs.acesToe.isPresent(pass)) {
                GlFacade.uniform1f(attrs.acesToe.getLocation(), settings.toe);
            }
            if (attrs.acesShoulder.isPresent(pass)) {
                GlFacade.uniform1f(attrs.acesShoulder.getLocation(), settings.shoulder);
            }
            if (attrs.acesBlackClip.isPresent(pass)) {
                GlFacade.uniform1f(attrs.acesBlackClip.getLocation(), settings.blackClip);
            }
            if (attrs.acesWhiteClip.isPresent(pass)) {
                GlFacade.uniform1f(attrs.acesWhiteClip.getLocation(), settings.whiteClip);
            }
        }

        // The exposure is the camera value multiplied by the world value, clamped at zero. For
        // example, 1.5 times -1 gives -1.5, which uploads as 0.
        if (attrs.exposureLocation >= 0) {
            GlFacade.uniform1f(attrs.exposureLocation, MathUtil.max(0f, camera.getExposure() *  settings.getExposure()));
        }
        if (attrs.gammaLocation >= 0) {
            GlFacade.uniform1f(attrs.gammaLocation, camera.getGamma() * settings.getGamma());
        }
        // The fog colour and range are both written only when the fog range uniform also exists. A
        // camera with fog disabled gets a fully transparent black fog colour instead.
        if (attrs.fogColorLocation >= 0) {
            if (camera.isFogEnabled()) {
                if (attrs.fogRangeLocation >= 0) {
                    ColorINT fogColor = settings.fogColor;
                    GlFacade.uniform4f(attrs.fogColorLocation, fogColor.getRedFloat(), fogColor.getGreenFloat(), fogColor.getBlueFloat(), fogColor.getAlphaFloat());
                    float fogStart = settings.getFogStart();
                    float fogEnd = settings.getFogEnd();
                    if (attrs.fogRangeLocation >= 0) {
                        GlFacade.uniform2f(attrs.fogRangeLocation, fogStart, fogEnd);
                    }
                }
            } else {
                GlFacade.uniform4f(attrs.fogColorLocation, 0f, 0f, 0f, 0f);
            }
        }
        // The indirect light colour is premultiplied by its alpha. For example, red 1.0 with alpha
        // 0.5 uploads red as 0.5.
        if (attrs.indirectLightLocation >= 0) {
            float alpha = settings.indirectLight.getAlphaFloat();
            GlFacade.uniform3f(
                    attrs.indirectLightLocation,
                    settings.indirectLight.getRedFloat() * alpha,
                    settings.indirectLight.getGreenFloat() * alpha,
                    settings.indirectLight.getBlueFloat() * alpha
            );
        }
        if (attrs.cameraPositionLocation >= 0) {
            Vector3 pos = camera.getPosition();
            GlFacade.uniform3f(attrs.cameraPositionLocation, pos.getX(), pos.getY(), pos.getZ());
        }
    }

    /**
     * Binds the albedo sampler named "albedo" plus the suffix, such as albedo2G, for one splat
     * channel, and marks the slot enabled. Marking the slot lets bindSimpleLayers skip later splat
     * tiles in the same chunk whose slots are all already used.
     */
    public final void bindAlbedoTexture(TerrainLayerSlot slot, String suffix) {
        String diffuse = "albedo" + suffix;
        if (slot != null) {
            slot.setEnabled(true);
            // A painted slot whose texture is not loaded shows the fallback texture. An unpainted
            // or null slot shows the blank texture.
            if (slot.isPainted()) {
                Texture2 diffuseTexture = slot.getLayer().getAlbedo();
                if (Texture2.isLoaded(diffuseTexture)) {
                    gl.uniformTextureSafe(diffuse, diffuseTexture.getRuntimeTexture());
                } else {
                    gl.uniformTexture(diffuse, DefaultTextures.fallback.getRuntimeTexture());
                }
            } else {
                gl.uniformTexture(diffuse, DefaultTextures.blank.getRuntimeTexture());
            }
        } else {
            gl.uniformTexture(diffuse, DefaultTextures.blank.getRuntimeTexture());
        }
    }

    /**
     * This works like bindAlbedoTexture but also binds the "nm" normal-map sampler. A missing or
     * unloaded normal map is replaced by the blank texture.
     */
    public final void bindNormalTexture(TerrainLayerSlot slot, String suffix) {
        String diffuse = "albedo" + suffix;
        String normal = "nm" + suffix;
        if (slot != null) {
            slot.setEnabled(true);
            if (slot.isPainted()) {
                Texture2 diffuseTexture = slot.getLayer().getAlbedo();
                if (Texture2.isLoaded(diffuseTexture)) {
                    gl.uniformTextureSafe(diffuse, diffuseTexture.getRuntimeTexture());
                } else {
                    gl.uniformTexture(diffuse, DefaultTextures.fallback.getRuntimeTexture());
                }
                Texture2 normalTexture = slot.getLayer().getNormalMap();
                if (Texture2.isLoaded(normalTexture)) {
                    gl.uniformTexture(normal, normalTexture.getRuntimeTexture());
                } else {
                    gl.uniformTexture(normal, DefaultTextures.blank.getRuntimeTexture());
                }
            } else {
                gl.uniformTexture(diffuse, DefaultTextures.blank.getRuntimeTexture());
                gl.uniformTexture(normal, DefaultTextures.blank.getRuntimeTexture());
            }
        } else {
            gl.uniformTexture(diffuse, DefaultTextures.blank.getRuntimeTexture());
            gl.uniformTexture(normal, DefaultTextures.blank.getRuntimeTexture());
        }
    }

    /**
     * Sets the compile-time switches from the world's light settings, so it must run before
     * compile for them to affect the built program. It reads EngineState.currentWorld without a
     * null check.
     */
    public final void applyShaderDefines(RenderShader shader) {
        shader.getAttributeSet();
        LigthSettings settings = EngineState.currentWorld.getLightSettings();
        LigthSettings.SpecularMode specularMode = settings.specularModeV3;
        // The BRDF_GGX mode turns on both the GGX and the BRDF flags, while Simple turns on only
        // the dot-specular flag.
        shader.setUniformBool(enableGGXDefine, specularMode == LigthSettings.SpecularMode.GGX || specularMode == LigthSettings.SpecularMode.BRDF_GGX);
        shader.setUniformBool(enableBRDFDefine, specularMode == LigthSettings.SpecularMode.BRDF || specularMode == LigthSettings.SpecularMode.BRDF_GGX);
        shader.setUniformBool(enableDotSpecularDefine, specularMode == LigthSettings.SpecularMode.Simple);
        shader.setUniformBool(enableTonemapDefine, settings.tonemapV2 != LigthSettings.TonemapMode.Disabled);
        shader.setUniformBool(enableUncharted2Define, settings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
        shader.setUniformBool(enableACESDefine, settings.tonemapV2 == LigthSettings.TonemapMode.ACES);
        // Fog is compiled in only when it is enabled and the fog colour has some opacity. A fog
        // colour with alpha 0 leaves it out, even when enableFog is set.
        shader.setUniformBool(enableFogDefine, settings.enableFog && settings.fogColor.getAlphaFloat() > 0f);
        shader.setUniformBool(fogSqrtDefine, settings.fogType == LigthSettings.FogType.LinearSqrt);
    }

    /**
     * This adds the LOD's vertex count to the frame's triangleCount stat, then binds the position
     * and per-vertex factor attributes from the LOD's buffers.
     */
    public final void setVertexAttributes(TerrainLod lod) {
        Renderer.FrameStats.triangleCount += lod.getVertexCount();
        gl.attributeVector3("a_vertice", lod.getVertexBuffer().toRuntimeBuffer());
        gl.attributeFloat("a_verticeFactor", lod.getVertexFactorBuffer().toRuntimeBuffer());
    }

    /**
     * Chooses a LOD index from the horizontal distance. A terrain with one level always gets level
     * 0. Closer than the minimum distance gives level 0, farther than the maximum gives the last
     * level, and distances in between map onto the levels from 1 upward.
     */
    public final TerrainLod pickChunkLod(STerrain data, float distToCamera) {
        if (data.getLodCount() == 1) {
            return data.getLodLevel(0);
        }
        if (data.getLodCount() == 2) {
            if (distToCamera < data.getMinDistance()) {
                return data.getLodLevel(0);
            }
            if (distToCamera > data.getMaxDistance()) {
                return data.getLodLevel(data.getLodCount() - 1);
            }
        }
        if (distToCamera < data.getMinDistance()) {
            return data.getLodLevel(0);
        }
        if (distToCamera > data.getMaxDistance()) {
            return data.getLodLevel(data.getLodCount() - 1);
        }
        // For example, with 5 levels, a minimum of 10, a maximum of 110 and a distance of 60:
        // (60-10)/110 is about 0.455, times (5-3) gives 0.909, which rounds to 1, so level 2 is
        // chosen.
        float perc = MathUtil.clamp(0f, ((distToCamera - data.getMinDistance()) / data.getMaxDistance()), 1f)
                * (data.getLodCount() - 3);
        // If getLodLevel throws IndexOutOfBoundsException for the computed index, the stack trace
        // is printed and level 0 is used instead.
        try {
            return data.getLodLevel(MathUtil.round(perc) + 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return data.getLodLevel(0);
    }

    /**
     * Uploads the camera and terrain uniforms shared by all chunks, then visits the chunks from
     * last to first. For each chunk it culls against the camera, binds the LOD geometry, height
     * map and splat layers, and draws through drawLightPasses. The pipe's program must already be
     * bound.
     */
    public final void drawTerrainChunks(STerrain data, float[] viewMatrix, float[] modelMatrix, Camera camera, Vector3 cameraPos, ShaderUniforms attrs, List<Light> lights, LigthSettings settings) {
        gl.uniformMatrix4("u_VMatrix", viewMatrix);
        gl.uniformMatrix4("u_MMatrix", modelMatrix);
        gl.uniformFloat("u_near", camera.getNearPlane());
        gl.uniformFloat("u_far", camera.getFarPlane());
        gl.uniformFloat("maxHeight", data.getMaxHeight());
        gl.uniformColor("u_ambientColor", settings.ambientColor.getRuntimeColor());

        // The model matrix is copied so each chunk centre can be moved into world space before the
        // distance and culling tests.
        matrixTemp.set(modelMatrix);

        // This records how many texture units are in use before any chunk binds its own textures.
        int textureQuantity = gl.getShaderTextureQuantity();

        for (int n = data.getChunkCount() - 1; n >= 0; n--) {
            TerrainColliderSet chunk = data.getChunk(n);

            // Restoring the count for every chunk makes each chunk's textures start at the same
            // unit instead of piling up across chunks.
            gl.setShaderTextureQuantity(textureQuantity);
            gl.uniformMatrix4("u_ChunkMatrix", chunk.getTransform());

            // lightDirTemp holds the chunk's centre in local space, which becomes world space
            // after the transform below.
            lightDirTemp.set(
                    chunk.getOffsetX() + chunk.getLastOffsetZ() / 2f,
                    0,
                    chunk.getOffsetZ() + chunk.getLastOffsetZ() / 2f
            );
            matrixTemp.transform(lightDirTemp, lightDirTemp);

            // Only horizontal distance counts, because the camera's own Y is used in place of the
            // chunk's. For example, a camera at (0,10,0) and a centre at (30,0,40) give 50.
            float distToCamera = cameraPos.distance(lightDirTemp.getX(), cameraPos.getY(), lightDirTemp.getZ());
            // This is the flattened unit direction from the camera to the chunk. Its dot product
            // with the camera's forward vector is at or below zero when the chunk lies beside or
            // behind the camera.
            tempVectorM.set(lightDirTemp.getX(), 0f, lightDirTemp.getZ());
            tempVectorM.subtractLocal(cameraPos.getX(), 0f, cameraPos.getZ());
            tempVectorM.normalizeLocal();
            float dotPos = camera.getForward().dot(tempVectorM);
            // Skip chunks behind the camera that are neither near nor inside the view
            if (dotPos <= 0f && distToCamera > chunk.getLastOffsetZ() && !camera.isSphereVisible(lightDirTemp, chunk.getLastOffsetZ())) {
                continue;
            }

            // The chosen LOD feeds both the vertex attributes here and the index buffer drawn
            // later in drawLightPasses.
            TerrainLod lod = pickChunkLod(data, distToCamera);
            setVertexAttributes(lod);

            // A chunk without a collision mesh samples the default height texture instead.
            if (chunk.getCollisionMesh() != null) {
                gl.uniformTextureSafe("heightMap", chunk.getCollisionMesh().getRuntimeTexture());
            } else {
                gl.uniformTexture("heightMap", DefaultTextures.defaultHeight.getRuntimeTexture());
            }

            // Every slot is cleared before the layer binding runs. Within this chunk, a slot then
            // counts as enabled only after one of its splat tiles has been bound.
            for (int n2 = 0; n2 < chunk.getLayerColliderCount(); n2++) {
                TerrainSplatTile layerCollider = chunk.getLayerCollider(n2);
                TerrainLayerSlot slotR = layerCollider.getRedSlot();
                TerrainLayerSlot slotG = layerCollider.getGreenSlot();
                TerrainLayerSlot slotB = layerCollider.getBlueSlot();

                if (slotR != null) {
                    slotR.setEnabled(false);
                }
                if (slotG != null) {
                    slotG.setEnabled(false);
                }
                if (slotB != null) {
                    slotB.setEnabled(false);
                }
            }

            // A terrain whose shader type is neither Simple nor NormalMap binds no layers and
            // issues no draw for its chunks.
            if (data.shader == STerrain.ShaderType.Simple) {
                bindSimpleLayers(data, lod, chunk, attrs, camera, lights);
            } else if (data.shader == STerrain.ShaderType.NormalMap) {
                bindNormalLayers(data, lod, chunk, attrs, camera, lights);
            }
        }
    }


    /**
     * Binds up to four splat tiles. Each tile supplies a layerNMap weight texture plus three
     * channel albedos, sizes and speculars, where N counts from 1. It then sets the presence flags
     * and draws.
     */
    public final void bindSimpleLayers(STerrain data, TerrainLod lod, TerrainColliderSet chunk, ShaderUniforms attrs, Camera camera, List<Light> lights) {
        int layerCount = 1;
        for (int n2 = 0; n2 < chunk.getLayerColliderCount(); n2++) {
            TerrainSplatTile layerCollider = chunk.getLayerCollider(n2);

            if (layerCollider.hasPaintedSlot()) {
                Texture2 layerTex = layerCollider.getTextureImage();

                if (Texture2.isLoaded(layerTex)) {
                    TerrainLayerSlot slotR = layerCollider.getRedSlot();
                    TerrainLayerSlot slotG = layerCollider.getGreenSlot();
                    TerrainLayerSlot slotB = layerCollider.getBlueSlot();

                    // A tile is used only if at least one of its non-null slots is still
                    // unenabled. A tile whose slots were all bound by an earlier tile in this
                    // chunk is skipped, so shared layers are not bound twice.
                    boolean validSlot = (slotR != null && !slotR.isEnabled())
                            || (slotG != null && !slotG.isEnabled())
                            || (slotB != null && !slotB.isEnabled());

                    if (!validSlot) {
                        continue;
                    }

                    // layerCount is the 1-based index in the uniform names, so the first bound
                    // tile fills layer1Map and the second fills layer2Map.
                    gl.uniformTextureSafe("layer" + layerCount + "Map", layerTex.getRuntimeTexture());

                    bindAlbedoTexture(slotR, layerCount + "R");
                    bindAlbedoTexture(slotG, layerCount + "G");
                    bindAlbedoTexture(slotB, layerCount + "B");

                    // Each channel's size comes from getLayerScaleX of its slot, and a null slot
                    // leaves that component at 0.
                    layerSizesTemp.setAll(0f);
                    if (slotR != null) {
                        layerSizesTemp.setX(slotR.getLayerScaleX());
                    }
                    if (slotG != null) {
                        layerSizesTemp.setY(slotG.getLayerScaleX());
                    }
                    if (slotB != null) {
                        layerSizesTemp.setZ(slotB.getLayerScaleX());
                    }
                    gl.uniformVector("layer" + layerCount + "Sizes", layerSizesTemp.getRuntimeVector());

                    // Each channel's specular value comes from getLayerScaleY of its slot, and a
                    // null slot leaves that component at 0.
                    layerSpecularTemp.setAll(0f);
                    if (slotR != null) {
                        layerSpecularTemp.setX(slotR.getLayerScaleY());
                    }
                    if (slotG != null) {
                        layerSpecularTemp.setY(slotG.getLayerScaleY());
                    }
                    if (slotB != null) {
                        layerSpecularTemp.setZ(slotB.getLayerScaleY());
                    }
                    gl.uniformVector("layer" + layerCount + "Specular", layerSpecularTemp.getRuntimeVector());

                    // At most four layers are bound; the loop stops right after the fourth,
                    // once it has been counted.
                    if (layerCount >= 4) {
                        layerCount++;
                        break;
                    }

                    layerCount++;
                }
            }
        }

        // layerCount ends one past the number of bound tiles. For example, three bound tiles leave
        // it at 4, giving map2Present 1, map3Present 1 and map4Present 0.
        gl.uniformFloat("map2Present", layerCount > 2 ? 1f : 0f);
        gl.uniformFloat("map3Present", layerCount > 3 ? 1f : 0f);
        gl.uniformFloat("map4Present", layerCount > 4 ? 1f : 0f);

        drawLightPasses(data, lod, attrs, camera, lights);
    }

    /**
     * This follows the same flow as bindSimpleLayers, but binds albedo plus normal maps per
     * channel and accepts at most two tiles.
     */
    public final void bindNormalLayers(STerrain data, TerrainLod lod, TerrainColliderSet chunk, ShaderUniforms attrs, Camera camera, List<Light> lights) {
        int layerCount = 1;
        for (int n2 = 0; n2 < chunk.getLayerColliderCount(); n2++) {
            TerrainSplatTile layerCollider = chunk.getLayerCollider(n2);

            if (layerCollider.hasPaintedSlot()) {
                Texture2 layerTex = layerCollider.getTextureImage();

                if (Texture2.isLoaded(layerTex)) {
                    TerrainLayerSlot slotR = layerCollider.getRedSlot();
                    TerrainLayerSlot slotG = layerCollider.getGreenSlot();
                    TerrainLayerSlot slotB = layerCollider.getBlueSlot();

                    boolean validSlot = (slotR != null && !slotR.isEnabled())
                            || (slotG != null && !slotG.isEnabled())
                            || (slotB != null && !slotB.isEnabled());

                    if (!validSlot) {
                        continue;
                    }

                    gl.uniformTextureSafe("layer" + layerCount + "Map", layerTex.getRuntimeTexture());

                    bindNormalTexture(slotR, layerCount + "R");
                    bindNormalTexture(slotG, layerCount + "G");
                    bindNormalTexture(slotB, layerCount + "B");

                    layerSizesTemp.setAll(0f);
                    if (slotR != null) {
                        layerSizesTemp.setX(slotR.getLayerScaleX());
                    }
                    if (slotG != null) {
                        layerSizesTemp.setY(slotG.getLayerScaleX());
                    }
                    if (slotB != null) {
                        layerSizesTemp.setZ(slotB.getLayerScaleX());
                    }
                    gl.uniformVector("layer" + layerCount + "Sizes", layerSizesTemp.getRuntimeVector());

                    layerSpecularTemp.setAll(0f);
                    if (slotR != null) {
                        layerSpecularTemp.setX(slotR.getLayerScaleY());
                    }
                    if (slotG != null) {
                        layerSpecularTemp.setY(slotG.getLayerScaleY());
                    }
                    if (slotB != null) {
                        layerSpecularTemp.setZ(slotB.getLayerScaleY());
                    }
                    gl.uniformVector("layer" + layerCount + "Specular", layerSpecularTemp.getRuntimeVector());

                    // After the second tile, layerCount becomes 3 and the loop ends, so
                    // map2Present is 1 only when two tiles were bound.
                    if (layerCount == 2) {
                        layerCount++;
                        break;
                    }

                    layerCount++;
                }
            }
        }

        gl.uniformFloat("map2Present", layerCount > 2 ? 1f : 0f);

        drawLightPasses(data, lod, attrs, camera, lights);
    }

    /**
     * Uploads the chunk's lights in slots and draws the LOD's index buffer as triangles. Accepted
     * lights fill slots up to GpuCaps.getMaxLights. If the slots fill, one draw is made and any
     * remaining lights are not used. A partial batch is drawn after the loop, and if no light was
     * accepted, a single unlit draw is made.
     */
    public final void drawLightPasses(STerrain data, TerrainLod lod, ShaderUniforms attrs, Camera camera, List<Light> lights) {
        // The LOD's primitive count is added to the drawCalls stat before any draw, and each draw
        // below adds its own amount.
        Renderer.FrameStats.drawCalls += lod.getPrimitiveCount();
        gl.uniformFloat("u_verticeOffset", lod.getVerticeOffset());

        // Terrains with ownsData set skip the whole lighting path and are drawn as lines from the
        // same index buffer.
        if (!data.ownsData) {
            NativeIntBuffer indBuffer = lod.getIndexBuffer();
            int currentLightSet = 0;
            int processedLights = 0;
            ShaderProgram pass = currentPass;
            // Shadow maps are bound to units starting from the current texture count, and each
            // bound map advances the local count by one.
            int textureQuantity = gl.getShaderTextureQuantity();
            for (int i = 0; i < lights.size(); i++) {
                Light light = lights.get(i);
                // A light fills a slot only if the camera accepts it and it is in view. Rejected
                // lights take no slot and do not count as processed.
                if (camera.acceptsLight(light) && camera.isLightInView(light)) {
                    switch (light.getType()) {
                        case Point:
                            if (attrs.lightPositions.isElementPresent(pass, currentLightSet)) {
                                GlFacade.uniform3f(attrs.lightPositions.getElementLocation(currentLightSet), light.getPosition().getX(), light.getPosition().getY(), light.getPosition().getZ());
                            }
                            if (attrs.lightParams.isElementPresent(pass, currentLightSet)) {
                                // A point light's first parameter is half its diameter. For
                                // example, a diameter of 10 uploads 5.
                                GlFacade.uniform4f(attrs.lightParams.getElementLocation(currentLightSet), light.getDiameter() / 2f, 0f, 0f, 0.5f);
                            }
                            break;
                        case Spot:
                            if (attrs.lightPositions.isElementPresent(pass, currentLightSet)) {
                                GlFacade.uniform3f(attrs.lightPositions.getElementLocation(currentLightSet), light.getPosition().getX(), light.getPosition().getY(), light.getPosition().getZ());
                            }
                            if (attrs.lightDirections.isElementPresent(pass, currentLightSet)) {
                                GlFacade.uniform3f(attrs.lightDirections.getElementLocation(currentLightSet), light.getDirection().getX(), light.getDirection().getY(), light.getDirection().getZ());
                            }
                            if (attrs.lightParams.isElementPresent(pass, currentLightSet)) {
                                // Spot parameters are distance, the outer and inner cone cosines, with 0.25
                                // in the last component.
                                GlFacade.uniform4f(attrs.lightParams.getElementLocation(currentLightSet), light.getDistance(), light.getOuterCos(), light.getInnerCos(), 0.25f);
                            }

                            // Only the first two lights get shadow data
                            if (currentLightSet >= 2) {
                                break;
                            }

                            if (light.isShadowEnabled()) {
                                if (attrs.shadowMatrices.isElementPresent(pass, currentLightSet)) {
                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(currentLightSet), 1, false, light.viewProjectionMatrix, 0);
                                }
                                if (attrs.shadowParams.isElementPresent(pass, currentLightSet)) {
                                    // The shadow blur is scaled down by 100, so a blur of 50
                                    // uploads as 0.5. The last component is 1, while disabled
                                    // shadows upload all zeros.
                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(currentLightSet), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100f, 1f);
                                }
                                if (attrs.shadowStrengths.isElementPresent(pass, currentLightSet)) {
                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(currentLightSet), light.getShadowStrength());
                                }
                                if (attrs.shadowMaps.isElementPresent(pass, currentLightSet)) {
                                    Texture2 shadowMap;
                                    // A missing framebuffer or an unloaded shadow texture is
                                    // replaced by the blank texture, so the sampler is still bound
                                    // to something.
                                    if (light.shadowFramebuffer == null || !Texture2.isLoaded(light.shadowFramebuffer.getTexture())) {
                                        shadowMap = DefaultTextures.blank;
                                    } else {
                                        shadowMap = light.shadowFramebuffer.getTexture();
                                    }
                                    textureQuantity = bindTextureUnit(textureQuantity, shadowMap, attrs.shadowMaps.getElementLocation(currentLightSet));
                                }
                            } else {
                                if (attrs.shadowParams.isElementPresent(pass, currentLightSet)) {
                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(currentLightSet), 0f, 0f, 0f, 0f);
                                }
                            }
                            break;
                        case Sun:
                            if (attrs.lightPositions.isElementPresent(pass, currentLightSet)) {
                                // For a sun light, the position uniform holds the negated light
                                // direction instead of a point, and its parameters are all zero.
                                GlFacade.uniform3f(attrs.lightPositions.getElementLocation(currentLightSet), -light.getDirection().getX(), -light.getDirection().getY(), -light.getDirection().getZ());
                            }
                            if (attrs.lightParams.isElementPresent(pass, currentLightSet)) {
                                GlFacade.uniform4f(attrs.lightParams.getElementLocation(currentLightSet), 0f, 0f, 0f, 0f);
                            }

                            // Like spot lights, only the first two slots receive shadow uniforms.
                            if (currentLightSet >= 2) {
                                break;
                            }

                            // Sun shadows depend on the allowShadow field, whereas spot shadows
                            // depend on isShadowEnabled.
                            if (light.allowShadow) {

                                if (attrs.shadowMatrices.isElementPresent(pass, currentLightSet)) {
                                    GlFacade.uniformMatrix4fv(attrs.shadowMatrices.getElementLocation(currentLightSet), 1, false, light.viewProjectionMatrix, 0);
                                }
                                if (attrs.shadowParams.isElementPresent(pass, currentLightSet)) {
                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(currentLightSet), light.getMinBias(), light.getMaxBias(), light.getShadowBlur() / 100f, 1f);
                                }
                                if (attrs.shadowStrengths.isElementPresent(pass, currentLightSet)) {
                                    GlFacade.uniform1f(attrs.shadowStrengths.getElementLocation(currentLightSet), light.getShadowStrength());
                                }
                                if (attrs.shadowMaps.isElementPresent(pass, currentLightSet)) {
                                    Texture2 shadowMap;
                                    if (light.shadowFramebuffer == null || !Texture2.isLoaded(light.shadowFramebuffer.getTexture())) {
                                        shadowMap = DefaultTextures.blank;
                                    } else {
                                        shadowMap = light.shadowFramebuffer.getTexture();
                                    }
                                    textureQuantity = bindTextureUnit(textureQuantity, shadowMap, attrs.shadowMaps.getElementLocation(currentLightSet));
                                }
                            } else {
                                if (attrs.shadowParams.isElementPresent(pass, currentLightSet)) {
                                    GlFacade.uniform4f(attrs.shadowParams.getElementLocation(currentLightSet), 0f, 0f, 0f, 0f);
                                }
                            }
                            break;
                    }


                    // The colour's alpha is multiplied by the light's intensity. For example,
                    // alpha 1 with intensity 2 uploads 2 in the last component.
                    if (attrs.lightColors.isElementPresent(pass, currentLightSet)) {
                        float intensity = light.intensity;
                        GlFacade.uniform4f(attrs.lightColors.getElementLocation(currentLightSet), light.color.getRedFloat(), light.color.getGreenFloat(), light.color.getBlueFloat(), light.color.getAlphaFloat() * intensity);
                    }

                    // processedLights lets the unlit fallback below know that at least one draw
                    // already covered this chunk.
                    processedLights++;
                    currentLightSet++;
                    // Light slots are full: draw once and stop collecting lights
                    if (currentLightSet >= GpuCaps.getMaxLights()) {
                        if (attrs.lightCountLocation >= 0) {
                            GlFacade.uniform1f(attrs.lightCountLocation, currentLightSet);
                        }
                        currentLightSet = 0;
                        Renderer.FrameStats.drawCalls += indBuffer.size() / 3;
                        // The stat counts triangles as indices / 3, so 600
                        // indices add 200.
                        indBuffer.drawElements(GLES20.GL_TRIANGLES);
                        RenderStats.drawCount++;
                        break;
                    }
                }
            }
            // This draws the last partial batch. After a full batch the slot count was reset to 0,
            // so the same geometry is not drawn a second time.
            if (currentLightSet > 0) {
                if (attrs.lightCountLocation >= 0) {
                    GlFacade.uniform1f(attrs.lightCountLocation, currentLightSet);
                }
                processedLights++;
                Renderer.FrameStats.drawCalls += indBuffer.size() / 3;
                indBuffer.drawElements(GLES20.GL_TRIANGLES);
                RenderStats.drawCount++;
            }
            // No light was used: draw once without lights
            if (processedLights == 0) {
                if (attrs.lightCountLocation >= 0) {
                    GlFacade.uniform1f(attrs.lightCountLocation, 0f);
                }
                Renderer.FrameStats.drawCalls += indBuffer.size() / 3;
                indBuffer.drawElements(GLES20.GL_TRIANGLES);
                RenderStats.drawCount++;
            }
        } else {
            // This path draws the index buffer as lines and uploads no lights.
            gl.drawLines(lod.getIndexBuffer().toRuntimeIndices());
        }
    }

    /**
     * Unbinds the program only if one is bound. Clearing shaderBound lets the next bindPipeA or
     * bindPipeB compile and set up its pipe again.
     */
    public void releaseShaders() {
        if (shaderBound) {
            shaderBound = false;
            gl.releaseShader();
        }
    }

    /**
     * Builds a RenderShader by filling the base sources' placeholders: pipe code, light extension,
     * light module, precision qualifiers and the light-slot count from GpuCaps. lightExtSource and
     * lightModuleSource must already be loaded, because init loads them before it reaches here.
     */
    public final RenderShader buildPipeShader(String vertexPath, String fragmentPath, Context context, String baseVertex, String baseFragment) {
        ShaderProgram.ShaderBuilder builder = new ShaderProgram.ShaderBuilder();
        builder.createProgram();

        // [MAX_NO_SHADOWS_LIGHTS] takes the same GpuCaps.getMaxLights value that drawLightPasses
        // uses to size its batches, so the shader array and the CPU slot limit agree.
        String vertexSource = baseVertex
                .replace("[INSERT_CODE]", AssetLoader.readAsset("@@ASSET@@" + vertexPath, context))
                .replace("[INSERT_LIGHT_EXT]", lightExtSource)
                .replace("[INSERT_LIGHT_MODULE]", lightModuleSource)
                .replace("[highp]", AssetRoot.engine.renderer.shaderPrecision)
                .replace("[mediump]", AssetRoot.Platform.GlVersion.mediump)
                .replace("[lowp]", AssetRoot.Platform.GlVersion.lowp)
                .replace("[MAX_NO_SHADOWS_LIGHTS]", "" + GpuCaps.getMaxLights());
        builder.setVertexCode(vertexSource);

        String fragmentSource = baseFragment
                .replace("[INSERT_CODE]", AssetLoader.readAsset("@@ASSET@@" + fragmentPath, context))
                .replace("[INSERT_LIGHT_EXT]", lightExtSource)
                .replace("[INSERT_LIGHT_MODULE]", lightModuleSource)
                .replace("[highp]", AssetRoot.engine.renderer.shaderPrecision)
                .replace("[mediump]", AssetRoot.Platform.GlVersion.mediump)
                .replace("[lowp]", AssetRoot.Platform.GlVersion.lowp)
                .replace("[MAX_NO_SHADOWS_LIGHTS]", "" + GpuCaps.getMaxLights());
        builder.setFragmentCode(fragmentSource);

        // The RenderShader is built from the spliced vertex and fragment sources together with the
        // define lists, and its third source argument is passed as null.
        RenderShader renderShader = new RenderShader(new RenderBackend(
                RenderBackend.fromFlags(defaultDefinesA),
                RenderBackend.fromDefines(pipeAShaderDefines),
                vertexSource,
                null,
                fragmentSource
        ));
        if (debugShaders) {
            renderShader.dumpSource = true;
            renderShader.debug = true;
        }
        return renderShader;
    }

    /**
     * This reads a shader file and turns a missing file into a NullPointerException that names the
     * full asset path.
     */
    public final String loadShaderSource(final String shaderPath) {
        return readShaderFile(shaderPath, new MissingFileListener() {
            @Override
            public void onFileMissing(String filename) {
                throw new NullPointerException("The file (" + filename + ") was not found!");
            }
        });
    }

    /**
     * Reads the file under the material shader folder line by line, ending each line with '\n',
     * then fills the three precision tokens. A missing file calls the listener, and any other
     * IOException prints its trace; in both cases, if the listener does not throw, an empty string
     * is returned.
     */
    public final String readShaderFile(String shaderPath, MissingFileListener listener) {
        AssetManager assetManager = EngineHost.getContext().getAssets();
        StringBuilder builder = new StringBuilder();
        String out = "";
        String fileName = "Engine/Graphics/Shaders/Material/" + shaderPath;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
            out = builder.toString();

            out = out.replace("[highp]", AssetRoot.engine.renderer.shaderPrecision);
            out = out.replace("[mediump]", AssetRoot.Platform.GlVersion.mediump);
            return out.replace("[lowp]", AssetRoot.Platform.GlVersion.lowp);
        } catch (FileNotFoundException ex) {
            listener.onFileMissing(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Both pipes share one read of the base vertex and fragment sources, and only their inserted
     * pipe files differ.
     */
    public final void loadShaders() {
        if (!shadersLoaded) {
            Context context = EngineHost.getContext();
            String baseVertex = AssetLoader.readAsset("@@ASSET@@" + terrainBaseVertexPath, context);
            String baseFragment = AssetLoader.readAsset("@@ASSET@@" + terrainBaseFragmentPath, context);
            pipeAShader = buildPipeShader(pipeAVertexPath, pipeAFragmentPath, context, baseVertex, baseFragment);
            pipeBShader = buildPipeShader(pipeBVertexPath, pipeBFragmentPath, context, baseVertex, baseFragment);
            logMessage("Terrain shader loaded");
            shadersLoaded = true;
        }
    }

    public final void logMessage(String text) {
        Log.d("TerrainRenderer", text);
    }

    public void onStart() {
    }

    /**
     * Loads the shared light sources first, because setGl leads to buildPipeShader, which needs
     * them. It then creates the context for the configured GL version, and an unregistered version
     * throws IllegalArgumentException.
     */
    public void init() {
        if (lightModuleSource == null) {
            lightModuleSource = loadShaderSource(lightModulePath);
        }
        if (lightExtSource == null) {
            lightExtSource = loadShaderSource(lightExtPath);
        }
        // The context is created only once per instance, so calling init again keeps the existing
        // one.
        if (glContext == null) {
            switch (AssetRoot.engine.renderer.glVersion) {
                case GL2:
                    glContext = new OGLES2(null);
                    break;
                case GL3:
                    glContext = new OGLES3(null);
                    break;
                case GL31:
                    glContext = new OGLES31(null);
                    break;
                default:
                    throw new IllegalArgumentException("The OGL Version: " + AssetRoot.engine.renderer.glVersion + " was not registered here!");
            }
        }
        // Only an OGLES3 context is passed to setGl. Any other context leaves gl and the pipe
        // shaders unset.
        if (glContext instanceof OGLES3) {
            setGl((OGLES3) glContext);
        }
    }

    /**
     * Assigning gl before loadShaders matters because the draw path uses this field.
     */
    public final void setGl(OGLES3 gl) {
        this.gl = gl;
        loadShaders();
    }

    /**
     * Draws all terrains for one camera. A first pass records which shader types are visible so
     * that each pipe is bound only when needed. Each pipe then draws its matching terrains.
     * Nothing is drawn when EngineState.currentWorld is null.
     */
    public void renderTerrains(List<STerrain> terrainDataList, Camera camera, float[] projection, float[] view, List<Light> lights) {
        // A GL2 context leaves gl unset (see init): no pipe binds there.
        if (!camera.isRenderingEnabled() || gl == null) {
            return;
        }

        boolean simpleVisible = false;
        boolean normalVisible = false;
        for (int n = 0; n < terrainDataList.size(); n++) {
            STerrain data = terrainDataList.get(n);
            if (!isTerrainVisible(data, camera)) {
                continue;
            }
            if (data.shader == STerrain.ShaderType.Simple) {
                simpleVisible = true;
            } else if (data.shader == STerrain.ShaderType.NormalMap) {
                normalVisible = true;
            }
        }

        World instance = EngineState.currentWorld;
        if (instance != null) {
            LigthSettings settings = instance.getLightSettings();

            if (simpleVisible) {
                // If pipe A fails to bind or compile, its terrains are skipped for this frame and
                // pipe B still gets its turn.
                if (beginPipeA(projection, camera)) {
                    try {
                    ShaderUniforms attributes = pipeAShader.getAttributeSet();
                    pipeAShader.beginRender();
                    for (int n = 0; n < terrainDataList.size(); n++) {
                        STerrain data = terrainDataList.get(n);
                        if (data.shader != STerrain.ShaderType.Simple || !isTerrainVisible(data, camera)) {
                            continue;
                        }
                        drawTerrainChunks(data, view, data.getRenderMatrix(), camera, camera.getPosition(), attributes, lights, settings);
                    }
                    } finally {
                        // Releasing in finally clears shaderBound even if drawing throws. Without
                        // it, bindPipeB would see a bound pipe and skip setting up its own
                        // program.
                        pipeAShader.finishRender();
                        releaseShaders();
                    }
                }
            }

            if (normalVisible) {
                if (beginPipeB(projection, camera)) {
                    try {
                    ShaderUniforms attributes = pipeBShader.getAttributeSet();
                    pipeBShader.beginRender();
                    for (int n = 0; n < terrainDataList.size(); n++) {
                        STerrain data = terrainDataList.get(n);
                        if (data.shader != STerrain.ShaderType.NormalMap || !isTerrainVisible(data, camera)) {
                            continue;
                        }
                        drawTerrainChunks(data, view, data.getRenderMatrix(), camera, camera.getPosition(), attributes, lights, settings);
                    }
                    } finally {
                        pipeBShader.finishRender();
                        releaseShaders();
                    }
                }
            }
        }
    }

    /**
     * This reports shadow support purely from whether the GPU supports geometry shaders.
     */
    public final boolean shadowsEnabled() {
        return GpuCaps.isGeometryShaderSupported();
    }

    /**
     * readShaderFile calls this callback when the requested asset file does not exist. If the
     * callback returns normally, the read returns an empty string.
     */
    public interface MissingFileListener {
        void onFileMissing(String filename);
    }
}
