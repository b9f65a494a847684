/*
 * Keeps a shared static list of particle emitters and draws them with a single particle shader.
 * init obtains the GLES wrapper and makes one attempt to compile the shader. render refuses to
 * draw unless that attempt left a compiled status. register and unregister lock the list itself,
 * and render holds the same lock while it sorts emitters by layer and draws each visible emitter's
 * mesh with depth writes off. After the loop, render releases the shader and resets blending.
 */
package com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem;

import JAVARuntime.OGLES;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import app.gl30.GlFacade;
import app.ref.DefaultTextures;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;

import core.AssetRoot;

import assets.AssetLoader;

import host.EngineHost;

import texture.Texture2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import render.gpu.GlesProvider;

import shader.ShaderProgram;

import particles.ParticleMesh;

public class ParticleRenderer {

    public static final List<ParticleEmitter> emitters = new ArrayList<>();

    public static ShaderProgram shader;
    public static ShaderStatus status = ShaderStatus.None;

    public static void register(ParticleEmitter emitter) {
        synchronized (emitters) {
            emitters.add(emitter);
        }
    }

    public static final boolean DEBUG = false;

    /**
     * Compiles both stages and builds the program only if both succeeded. Otherwise it logs and
     * returns null, which loadShader turns into the Failed status.
     */
    public static ShaderProgram compileShader(ShaderProgram.ShaderBuilder shaderBuilder) {
        shaderBuilder.compileVertex();
        shaderBuilder.compileFragment();
        if (!shaderBuilder.isVertexCompiled() || !shaderBuilder.isFragmentCompiled()) {
            ParticleRenderer.log("Failed to build shader because vertex or fragment is not compiled.");
            return null;
        }
        return shaderBuilder.buildProgram();
    }

    // Substitutes the platform's precision qualifier for the [highp] placeholder
    public static String applyPrecision(String src) {
        return src.replace("[highp]", AssetRoot.engine.renderer.shaderPrecision);
    }

    /**
     * Set lazily by init; render dereferences it without a check, so init has to run before the
     * first render.
     */
    public static OGLES gles = null;

    /**
     * Orders by ascending layer, so a 2.0 emitter is drawn before a 3.0 one; equal layers compare
     * as 0.
     */
    public static int compareLayers(ParticleEmitter a, ParticleEmitter b) {
        return Float.compare(a.layer, b.layer);
    }

    /**
     * Acts only while status is None, so there is exactly one compile attempt: success sets
     * Opengl2, and a failure stays Failed for good.
     */
    public static void loadShader() {
        if (status == ShaderStatus.None) {
            Context ctx = EngineHost.getContext();
            ShaderProgram.ShaderBuilder builder = new ShaderProgram.ShaderBuilder();
            builder.createProgram();

            String vsrc = AssetLoader.readAsset(
                    "@@ASSET@@Engine/Particles/ogl2/vertex",
                    ctx
            );

            builder.setVertexCode(applyPrecision(vsrc));

            String fsrc = AssetLoader.readAsset(
                    "@@ASSET@@Engine/Particles/ogl2/fragment",
                    ctx
            );

            builder.setFragmentCode(applyPrecision(fsrc));
            shader = compileShader(builder);
            status = shader == null ? ShaderStatus.Failed : ShaderStatus.Opengl2;
            log("Particle shader loaded");
        }
    }

    public static void unregister(ParticleEmitter emitter) {
        synchronized (emitters) {
            emitters.remove(emitter);
        }
    }

    public static void log(String s) {
        Log.d("ParticleRenderer", s);
    }

    /**
     * Safe to call repeatedly: an existing gles is kept, and loadShader does nothing after its
     * first attempt.
     */
    public static void init() {
        if (gles == null)
            gles = GlesProvider.getInstance();

        loadShader();
    }

    /**
     * projectionMatrix and viewMatrix are 4x4 column arrays sent as u_PMatrix and u_VMatrix.
     */
    public static void render(Camera camera, float[] projectionMatrix, float[] viewMatrix) {
        if (!camera.isRenderingEnabled()) {
            return;
        }
        // Covers both a shader that was never loaded (init not yet called) and one whose
        // compilation failed.
        if (status == ShaderStatus.Failed || status == ShaderStatus.None) {
            log("Can't render particles without compiled shader.");
            return;
        }

        // The lock is held for the whole pass so register/unregister on other threads cannot
        // change the list while it is being sorted or iterated.
        synchronized (emitters) {
            GlFacade.enableBlend();
            gles.withShader(shader.getShader());
            try {
                // Sorts the shared list in place, so its order persists between frames.
                Collections.sort(emitters, (a, b) -> compareLayers(a, b));
                // Particles do not write depth, so one quad cannot hide another drawn after it;
                // depth writes are re-enabled after the loop.
                GLES20.glDepthMask(false);
                for (int i = 0; i < emitters.size(); i++) {
                    // Snapshot of the shader's texture count, restored at the end of each
                    // iteration so texture slots bound for one emitter do not pile up across
                    // emitters.
                    int texturesPushed = gles.getShaderTextureQuantity();
                    ParticleEmitter emitter = emitters.get(i);
                    if (!camera.canRender(emitter)) {
                        continue;
                    }
                    if (!camera.isVisible(emitter)) {
                        continue;
                    }
                    ParticleMesh mesh = emitter.getMesh(camera);
                    // Emitters with no mesh or no live particles draw nothing but still reach the
                    // texture-count restore below.
                    if (mesh != null && mesh.getParticleCount() > 0) {
                        if (emitter.transparencyBased == ParticleEmitter.TransparencyMode.Disabled) {
                            GlFacade.disableBlend();
                        } else {
                            GlFacade.enableBlend();
                        }
                        // Normal uses alpha blending and Additive the premultiplied function; any
                        // other mode keeps whatever blend function was last set.
                        switch (emitter.colorMode) {
                            case Normal:
                                GlFacade.blendAlpha();
                                break;
                            case Additive:
                                GlFacade.blendPremultiplied();
                                break;
                        }
                        gles.uniformMatrix4("u_VMatrix", viewMatrix);
                        gles.uniformMatrix4("u_PMatrix", projectionMatrix);
                        // Sends the ordinal, so the shader depends on the declaration order of
                        // TransparencyMode's constants.
                        gles.uniformInt("u_transparencyBased", emitter.transparencyBased.ordinal());
                        gles.uniformInt("u_fullWhite", emitter.isFullWhite() ? 1 : 0);
                        // Unloaded emitter textures fall back to the default texture so the
                        // sampler is always bound.
                        if (Texture2.isLoaded(emitter.getTexture())) {
                            gles.uniformTexture("u_albedo", emitter.getTexture().getRuntimeTexture());
                        } else {
                            gles.uniformTexture("u_albedo", DefaultTextures.fallback.getRuntimeTexture());
                        }
                        gles.attributeVector3("a_vertice", mesh.getVertices().getNativeBuffer());
                        gles.attributeVector4("a_color", mesh.getColors().getNativeBuffer());
                        gles.attributeVector2("a_uv", mesh.getUvs().getNativeBuffer());
                        // Draws indexed triangles, limited to the mesh's current index count.
                        mesh.getIndices().draw(GLES20.GL_TRIANGLES, mesh.getIndexCount());
                    }
                    gles.setShaderTextureQuantity(texturesPushed);
                }
                GLES20.glDepthMask(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try even if drawing threw, leaving blending disabled with the alpha
            // function as the default for later passes.
            gles.releaseShader();
            GlFacade.blendAlpha();
            GlFacade.disableBlend();
        }
    }

    public static class ShaderPaths {
        public static final String vertexPath = "Engine/Particles/ogl2/vertex";
        public static final String fragmentPath = "Engine/Particles/ogl2/fragment";
    }

    /**
     * loadShader only ever sets None's successors Opengl2 or Failed; all returns the constants in
     * declaration order.
     */
    public enum ShaderStatus {
        None,
        Opengl2,
        OpenGL3,
        Failed;

        public static ShaderStatus[] all() {
            return new ShaderStatus[]{None, Opengl2, OpenGL3, Failed};
        }
    }
}
