/*
 * Draws a procedural atmosphere sky on a panorama mesh that is centred on the camera and scaled to
 * most of its render distance. Each call to renderSkybox takes the sun direction from the first
 * visible sun light and advances a time accumulator. It builds the mesh's model matrix, turns
 * world light settings into shader feature flags, compiles the shader, uploads uniforms, and hands
 * camera upload and drawing to an AtmosShaderHost. initialize must run first, because it supplies
 * the program, host, mesh and noise texture. bindNoiseTexture lets another program share the same
 * time value and noise texture.
 */
package render.skybox;

import android.opengl.GLES20;
import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
import com.evnerio.granny7.Engines.Engine.Vector.Vector3;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Engine.World.Settings.LigthSettings;
import com.evnerio.granny7.Engines.Engine.World.World;

import app.gl30.GlFacade;

import render.gpu.BatchState;

import java.util.List;

import math.MathUtil;
import mathutil.MatrixUtil;

import app.shader3.AttributeLocation;
import app.shader3.ProgramLink;
import app.shader3.RenderShader;
import app.shader3.ShaderBinder;
import app.shader3.ShaderParams;
import app.shader3.ShaderUniforms;

import app.ref.DefaultTextures;

import app.render.Renderer;

import scene.Renderable;

import shader.ShaderProgram;

import app.render2.Framebuffer;

import texture.ReferencedObject;
import texture.Texture2;

import timing2.FrameTimer;

public class AtmosSkyboxRenderer {

    public static final String ENABLE_MOON_LIGHT = "enableMoonLight";
    public static final String ENABLE_SUNBALL = "enableSunball";
    public static final String ENABLE_MOONBALL = "enableMoonball";
    public static final String ENABLE_CLOUDS = "enableClouds";
    public static final String ENABLE_CIRRUS_CLOUDS = "enableCirrusClouds";
    public static final String ENABLE_CUMULUS_CLOUDS = "enableCumulusClouds";
    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";

    /**
     * Set by initialize; renderSkybox dereferences it, so it must not be called before initialize.
     */
    public ProgramLink program;

    public AtmosShaderHost shaderHost;

    public Vertex panoramaVertex;

    public Texture2 noiseTexture;

    /**
     * Model matrix for the sky mesh, rebuilt every frame. It is separate from the viewMatrix
     * parameter of renderSkybox, which only goes to uploadCameraParams, while this field goes to
     * drawWithMatrix.
     */
    public float[] viewMatrix = new float[16];

    /**
     * Reset to identity before each use, so the atmosphere mesh is never rotated with the world.
     */
    public Quaternion rotation = new Quaternion();

    /**
     * Handles to uniforms by name. Each upload below is guarded by isPresent for the current
     * program, so a shader variant that lacks a uniform simply skips it.
     */
    public final AttributeLocation sunDirUniform = new AttributeLocation("sunDir");
    public final AttributeLocation wetnessUniform = new AttributeLocation("wetness");
    public final AttributeLocation atmosphereDensityUniform = new AttributeLocation("atmosphereDensity");
    public final AttributeLocation atmosphereDensityFalloffUniform = new AttributeLocation("atmosphereDensityFalloff");
    public final AttributeLocation atmosphereExtentUniform = new AttributeLocation("atmosphereExtent");
    public final AttributeLocation noiseTexUniform = new AttributeLocation("noiseTex");
    public final AttributeLocation rayleighUniform = new AttributeLocation("Rayleigh");
    public final AttributeLocation timeUniform = new AttributeLocation("time");
    public final AttributeLocation viewPortSizeUniform = new AttributeLocation("u_viewPortSize");
    public final AttributeLocation moonLightIntensityUniform = new AttributeLocation("moonLightIntensity");
    public final AttributeLocation groundColorUniform = new AttributeLocation("groundColor");
    public final AttributeLocation advancedCloudsUniform = new AttributeLocation("advancedClouds");

    /**
     * Reused each frame rather than allocated; it holds the direction towards the sun that is sent
     * as sunDir.
     */
    public final Vector3 sunDirection = new Vector3();

    /**
     * Grows by the frame delta times skyboxSimulationSpeed on every render. For example, a delta
     * of 0.016 at speed 2 adds 0.032, and speed 0 freezes the animation.
     */
    public float elapsedTime = 0;

    /**
     * Uploads time and binds the noise texture (or DefaultTextures.fallback when it is not loaded)
     * into slotCounter on a caller's program. It returns Renderer.bindTexture's result, or the
     * unchanged counter when the program has no noiseTex uniform.
     */
    public int bindNoiseTexture(ShaderProgram currentProgram, int slotCounter) {
        if (timeUniform.isPresent(currentProgram)) {
            GlFacade.uniform1f(timeUniform.getLocation(), this.elapsedTime);
        }

        return noiseTexUniform.isPresent(currentProgram)
                ? Renderer.bindTexture(slotCounter, Texture2.isLoaded(this.noiseTexture) ? this.noiseTexture : DefaultTextures.fallback, noiseTexUniform.getLocation())
                : slotCounter;
    }

    public void onShow() {

    }

    /**
     * Drops the noise texture; later renders bind whatever texture the Texture2.isLoaded check
     * selects, normally the fallback.
     */
    public void clearNoiseTexture() {
        this.noiseTexture = null;
    }

    /**
     * Per-frame entry point. It reads world light settings, picks the sun, advances time, places
     * the mesh at the camera, sets flags, and draws only if the shader compiles.
     */
    public void renderSkybox(Camera camera, float[] viewMatrix, float[] projMatrix, float[] objMatrix, float[] camPos,
                             List<Light> lights, List<Renderable> mtEnabledEventList, World world) {
        LigthSettings lightSettings = world.getLightSettings();

        // Straight-up default, used when no light below qualifies as a visible sun.
        sunDirection.set(0, 1, 0);

        // The first visible sun defines the sun direction, pointing towards the light
        for (int i = 0; i < lights.size(); i++) {
            Light light = lights.get(i);
            Light.LightType type = light.getType();
            light.getType();

            // A sun is visible when intensity times colour alpha is above zero; intensity 2 with
            // alpha 0 gives 0 and is skipped. Written as a negated <= test, so a NaN product also
            // counts as visible. Only the first match is used because of the break.
            if (type == Light.LightType.Sun && !(light.intensity * light.color.getAlphaFloat() <= 0)) {
                this.sunDirection.set(light.direction);
                this.sunDirection.scaleInPlace(-1);
                break;
            }
        }

        // Advancing here, before the compile check, keeps time moving even on frames where the
        // shader fails to compile.
        this.elapsedTime += FrameTimer.getDeltaTime() * lightSettings.skyboxSimulationSpeed;

        // The mesh is scaled to 95% of the camera's render distance; for example, a distance of
        // 1000 gives a scale of 950.
        float renderDistance = 0.95f;
        Vertex cube = this.panoramaVertex;

        // Translate to the camera, apply the identity rotation, then scale, so the sky stays
        // centred on the viewer wherever it moves.
        MatrixUtil.setIdentity(this.viewMatrix);
        MatrixUtil.translate(this.viewMatrix, camera.getPosition());
        this.rotation.setIdentity();
        MatrixUtil.rotate(this.viewMatrix, this.rotation);
        MatrixUtil.scale(this.viewMatrix, camera.getRenderDistance() * renderDistance);

        int w = camera.viewport.getWidth();
        int h = camera.viewport.getHeight();

        ProgramLink postProgram = this.program;

        RenderShader pfx = postProgram.shader;

        // The general clouds flag is on when either cloud layer is not Disabled; the two per-layer
        // flags follow. All flags are set before compile() is called.
        pfx.setUniformBool(ENABLE_CLOUDS, lightSettings.cumulusClouds != LigthSettings.CloudMode.Disabled
                || lightSettings.cirrusClouds != LigthSettings.CloudMode.Disabled);
        pfx.setUniformBool(ENABLE_CUMULUS_CLOUDS, lightSettings.cumulusClouds != LigthSettings.CloudMode.Disabled);
        pfx.setUniformBool(ENABLE_CIRRUS_CLOUDS, lightSettings.cirrusClouds != LigthSettings.CloudMode.Disabled);
        pfx.setUniformBool(ENABLE_MOON_LIGHT, lightSettings.enableMoonLight);
        pfx.setUniformBool(ENABLE_SUNBALL, lightSettings.enableSunball);
        pfx.setUniformBool(ENABLE_MOONBALL, lightSettings.enableMoonball);
        // One tonemap mode drives three flags. Disabled clears all three, ACES sets tonemap and
        // ACES, and Uncharted2 sets tonemap and Uncharted2.
        pfx.setUniformBool(ENABLE_TONEMAP, lightSettings.tonemapV2 != LigthSettings.TonemapMode.Disabled);
        pfx.setUniformBool(ENABLE_UNCHARTED2, lightSettings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
        pfx.setUniformBool(ENABLE_ACES, lightSettings.tonemapV2 == LigthSettings.TonemapMode.ACES);

        ShaderBinder binder = postProgram.binder;

        // If compile fails, a message is printed and nothing is drawn; GL blend and cull state are
        // left untouched.
        if (pfx.compile()) {
            try {
                // Blending and face culling are off for the draw. The finally block turns both
                // back on, whatever they were before this call.
                GlFacade.disableBlend();
                GlFacade.disable(GLES20.GL_CULL_FACE);

                // Thrown inside the try, so it is caught and printed below, and GL state is still
                // restored.
                if (binder == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }

                ShaderProgram currentProgram = pfx.getProgram();
                ShaderUniforms uniforms = pfx.getAttributeSet();
                ShaderParams params = pfx.getUniformSet();

                this.shaderHost.uploadCameraParams(viewMatrix, projMatrix, objMatrix, camPos, uniforms, params);

                // The binder fills its uniforms starting at texture slot 0; the returned counter
                // is the slot used for the noise texture further down.
                int slotCounter = binder.bind(null, currentProgram, 0, uniforms);

                if (sunDirUniform.isPresent(currentProgram)) {
                    GlFacade.uniform3f(sunDirUniform.getLocation(), sunDirection.getX(), sunDirection.getY(), sunDirection.getZ());
                }
                if (rayleighUniform.isPresent(currentProgram)) {
                    ColorINT col = lightSettings.rayLeigh;
                    GlFacade.uniform4f(rayleighUniform.getLocation(), col.getRedFloat(), col.getGreenFloat(), col.getBlueFloat(), col.getAlphaFloat());
                }
                if (wetnessUniform.isPresent(currentProgram)) {
                    GlFacade.uniform1f(wetnessUniform.getLocation(), lightSettings.wetness);
                }
                if (atmosphereDensityUniform.isPresent(currentProgram)) {
                    GlFacade.uniform1f(atmosphereDensityUniform.getLocation(), lightSettings.atmosphereDensity);
                }
                if (atmosphereDensityFalloffUniform.isPresent(currentProgram)) {
                    GlFacade.uniform1f(atmosphereDensityFalloffUniform.getLocation(), lightSettings.atmosphereDensityFalloff);
                }
                if (atmosphereExtentUniform.isPresent(currentProgram)) {
                    GlFacade.uniform1f(atmosphereExtentUniform.getLocation(), lightSettings.atmosphereExtent);
                }
                if (timeUniform.isPresent(currentProgram)) {
                    GlFacade.uniform1f(timeUniform.getLocation(), this.elapsedTime);
                }
                if (viewPortSizeUniform.isPresent(currentProgram)) {
                    // The viewport size is sent in pixels as two floats.
                    GlFacade.uniform2f(viewPortSizeUniform.getLocation(), w, h);
                }
                if (moonLightIntensityUniform.isPresent(currentProgram)) {
                    GlFacade.uniform1f(moonLightIntensityUniform.getLocation(), lightSettings.moonLightIntensity);
                }

                if (groundColorUniform.isPresent(currentProgram)) {
                    GlFacade.uniform3f(groundColorUniform.getLocation(), lightSettings.groundColor.getRedFloat(), lightSettings.groundColor.getGreenFloat(), lightSettings.groundColor.getBlueFloat());
                }
                if (advancedCloudsUniform.isPresent(currentProgram)) {
                    // x flags Advanced cumulus clouds and y flags Advanced cirrus clouds, each 1
                    // or 0.
                    GlFacade.uniform2f(advancedCloudsUniform.getLocation(),
                            lightSettings.cumulusClouds == LigthSettings.CloudMode.Advanced ? 1 : 0,
                            lightSettings.cirrusClouds == LigthSettings.CloudMode.Advanced ? 1 : 0);
                }

                if (uniforms.exposureLocation >= 0) {
                    // Exposure is clamped at zero. For example, a camera exposure of -1 times a
                    // world exposure of 2 gives -2, which becomes 0. Gamma below is not clamped.
                    GlFacade.uniform1f(uniforms.exposureLocation, MathUtil.max(0, camera.getExposure() * lightSettings.getExposure()));
                }
                if (uniforms.gammaLocation >= 0) {
                    GlFacade.uniform1f(uniforms.gammaLocation, camera.getGamma() * lightSettings.getGamma());
                }

                // The curve parameters are uploaded only in ACES mode; other modes leave these
                // uniforms as they were.
                if (lightSettings.tonemapV2 == LigthSettings.TonemapMode.ACES) {
                    if(uniforms.acesSlope.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesSlope.getLocation(),lightSettings.slope);
                    if(uniforms.acesToe.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesToe.getLocation(),lightSettings.toe);
                    if(uniforms.acesShoulder.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesShoulder.getLocation(),lightSettings.shoulder);
                    if(uniforms.acesBlackClip.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesBlackClip.getLocation(),lightSettings.blackClip);
                    if(uniforms.acesWhiteClip.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesWhiteClip.getLocation(),lightSettings.whiteClip);
                }

                // Bound after binder.bind so it takes the first slot the binder left free.
                if (noiseTexUniform.isPresent(currentProgram)) {
                    Renderer.bindTexture(slotCounter, (Texture2.isLoaded(this.noiseTexture)) ? this.noiseTexture : DefaultTextures.fallback, noiseTexUniform.getLocation());
                }

                // The draw goes through the host as create, draw with the field model matrix, then
                // release of the returned state.
                BatchState state = this.shaderHost.createDrawCall(uniforms, cube);
                this.shaderHost.drawWithMatrix(uniforms, cube, this.viewMatrix);
                this.shaderHost.releaseDrawCall(state);

            } catch (Exception | Error ex) {
                // Any Exception or Error in the draw is printed and swallowed; finally still
                // restores GL state, and finishRender still runs.
                ex.printStackTrace();
            } finally {
                GlFacade.enableBlend();
                GlFacade.enable(GLES20.GL_CULL_FACE);
            }
            pfx.finishRender();
        } else {
            System.out.println("Atmos skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
    }

    public void initialize(AtmosShaderHost shaderHost) {
        // Uses the batcher's tertiary program slot; the mesh and noise texture are created once
        // here and reused every frame.
        this.program = ProgramLink.createDefault(Renderer.RenderResources.guiBatcher.tertiary);
        this.shaderHost = shaderHost;
        this.panoramaVertex = Vertex.createPrimitive(Vertex.PrimitiveType.PANORAMA);
        this.noiseTexture = ReferencedObject.loadTexture("@@ASSET@@/Engine/Graphics/Shaders/Material/Material/Skybox/Atmos/noise.png");
    }

    /**
     * Callbacks the host supplies. renderSkybox calls only uploadCameraParams, createDrawCall,
     * drawWithMatrix and releaseDrawCall.
     */
    public interface AtmosShaderHost {
        void beginTarget(Framebuffer target);

        void endTarget(Framebuffer target);

        Framebuffer createTarget(float scale, int fpIndex, boolean user);

        void setTargetScale(Framebuffer target, float scale);

        void bindVertex(Vertex postVertex);

        void uploadCameraParams(float[] viewMatrix, float[] projMatrix, float[] objMatrix, float[] camPos,
                                ShaderUniforms uniforms, ShaderParams params);

        BatchState createDrawCall(ShaderUniforms uniforms, Vertex postVertex);

        void drawWithMatrix(ShaderUniforms uniforms, Vertex postVertex, float[] viewMatrix);

        void releaseDrawCall(BatchState batchState);
    }
}
