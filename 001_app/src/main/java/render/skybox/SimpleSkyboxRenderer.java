/*
 * Draws a skybox as a textured cube or panorama mesh centred on the camera, or as a flat
 * solid-colour cube when the camera clears with a solid colour. renderSkybox chooses the mesh,
 * colours, texture and rotation from the camera clear mode and world light settings, then builds a
 * model matrix and sets tonemap flags. Once the shader compiles, it uploads uniforms and draws
 * through a SimpleShaderHost. initialize must be called first to supply the program, host and both
 * meshes.
 */
package render.skybox;

import com.evnerio.granny7.Engines.Engine.Color.ColorINT;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.Quaternion.Quaternion;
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

import texture.Texture2;

public class SimpleSkyboxRenderer {
    /**
     * Shader flag names set through setUniformBool on each render.
     */
    public static final String HAS_ALBEDO = "hasAlbedo";
    public static final String ENABLE_TONEMAP = "enableTonemap";
    public static final String ENABLE_UNCHARTED2 = "enableUncharted2";
    public static final String ENABLE_ACES = "enableACES";

    public ProgramLink program;

    public SimpleShaderHost shaderHost;

    /**
     * Both meshes are created once in initialize. Panorama is used only for Panorama skyboxes;
     * every other case uses the cubemap mesh.
     */
    public Vertex cubemapVertex;

    public Vertex panoramaVertex;

    /**
     * Model matrix for the sky mesh, rebuilt each frame and passed to drawWithMatrix; the
     * viewMatrix parameter only goes to uploadCameraParams.
     */
    public float[] viewMatrix = new float[16];

    public final AttributeLocation albedoUniform = new AttributeLocation("albedo");
    public final AttributeLocation clearColorUniform = new AttributeLocation("clearColor");
    public final AttributeLocation skyboxColorUniform = new AttributeLocation("skyboxColor");

    /**
     * cameraRotation accumulates the skybox rotation each frame. skyboxRotation is the scratch
     * quaternion passed as the last argument of every fromAxisAngle call.
     */
    public final Quaternion cameraRotation = new Quaternion();
    public final Quaternion skyboxRotation = new Quaternion();

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Per-frame entry point; the branch on clear mode decides everything except the shared uniform
     * upload and the draw.
     */
    public void renderSkybox(Camera camera, float[] viewMatrix, float[] projMatrix, float[] objMatrix, float[] camPos,
                             List<Light> lights, List<Renderable> mtEnabledEventList, World world) {
        LigthSettings lightSettings = world.getLightSettings();

        Camera.ClearMode clearMode = camera.getClearMode();

        // SolidColor gives the cubemap mesh, the camera's solid colour, no texture and no
        // rotation. Any other clear mode uses the world's skybox settings.
        boolean opaque = clearMode == Camera.ClearMode.SolidColor;

        // Default scale factor for the cubemap mesh, raised to 0.95 for panoramas. With a render
        // distance of 100, the scale is 57 for a cube and 95 for a panorama.
        float renderDistance = 0.57f;
        Vertex cube;
        ColorINT clearColor;
        Texture2 skyboxTexture = null;
        // Stays null in SolidColor mode, which makes skyboxColor fall back to white below.
        ColorINT skyboxMultiply = null;

        if (opaque) {
            cube = this.cubemapVertex;
            clearColor = camera.solidColor;

            MatrixUtil.setIdentity(this.viewMatrix);
            MatrixUtil.translate(this.viewMatrix, camera.getPosition());
            this.cameraRotation.setIdentity();
            MatrixUtil.rotate(this.viewMatrix, this.cameraRotation);
            MatrixUtil.scale(this.viewMatrix, camera.getRenderDistance() * renderDistance);
        } else {
            skyboxTexture = lightSettings.getTexture();
            clearColor = lightSettings.clearColor;
            skyboxMultiply = lightSettings.skyboxColor;

            // Only the Panorama type changes the mesh and scale; any other skybox type keeps the
            // cubemap mesh and 0.57.
            switch (lightSettings.skyboxType){
                case Panorama:
                    renderDistance = 0.95f;
                    cube = this.panoramaVertex;
                    break;
                default:
                    cube = this.cubemapVertex;
                    break;
            }

            MatrixUtil.setIdentity(this.viewMatrix);
            MatrixUtil.translate(this.viewMatrix, camera.getPosition());
            this.cameraRotation.setIdentity();
            // The rotation is composed as Y, then X, then Z by successive multiply calls, so
            // changing this order changes the final orientation whenever more than one angle is
            // non-zero.
            this.cameraRotation.multiply(Quaternion.fromAxisAngle(0,1,0, lightSettings.skyboxRotationY, this.skyboxRotation));
            this.cameraRotation.multiply(Quaternion.fromAxisAngle(1,0,0, lightSettings.skyboxRotationX, this.skyboxRotation));
            this.cameraRotation.multiply(Quaternion.fromAxisAngle(0,0,1, lightSettings.skyboxRotationZ, this.skyboxRotation));

            MatrixUtil.rotate(this.viewMatrix, this.cameraRotation);
            MatrixUtil.scale(this.viewMatrix, camera.getRenderDistance() * renderDistance);
        }

        ProgramLink postProgram = this.program;

        RenderShader pfx = postProgram.shader;

        // The albedo flag follows the same isLoaded check that later picks the bound texture, so
        // the shader flag and the binding agree.
        pfx.setUniformBool(HAS_ALBEDO, Texture2.isLoaded(skyboxTexture));

        pfx.setUniformBool(ENABLE_TONEMAP, lightSettings.tonemapV2 != LigthSettings.TonemapMode.Disabled);
        pfx.setUniformBool(ENABLE_UNCHARTED2, lightSettings.tonemapV2 == LigthSettings.TonemapMode.Uncharted2);
        pfx.setUniformBool(ENABLE_ACES, lightSettings.tonemapV2 == LigthSettings.TonemapMode.ACES);

        ShaderBinder binder = postProgram.binder;

        if (pfx.compile()) {
            try {
                // Alpha blending is enabled for the draw. No finally restores it, so blend state
                // stays as set here after the call.
                GlFacade.enableBlend();
                GlFacade.blendAlpha();

                // Thrown inside the try, so it is only printed; finishRender still runs
                // afterwards.
                if(binder == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }

                ShaderProgram currentProgram = pfx.getProgram();
                ShaderUniforms uniforms = pfx.getAttributeSet();
                ShaderParams params = pfx.getUniformSet();

                this.shaderHost.uploadCameraParams(viewMatrix, projMatrix, objMatrix, camPos, uniforms, params);

                // Texture slots start at 0 for the binder; the returned counter is the slot for
                // the albedo texture.
                int slotCounter = binder.bind(null, currentProgram, 0, uniforms);

                if (uniforms.exposureLocation >= 0) {
                    // Exposure is clamped at zero; for example, a product of -0.5 uploads 0. Gamma
                    // is uploaded unclamped.
                    GlFacade.uniform1f(uniforms.exposureLocation, MathUtil.max(0, camera.getExposure() * lightSettings.getExposure()));
                }
                if (uniforms.gammaLocation >= 0) {
                    GlFacade.uniform1f(uniforms.gammaLocation, camera.getGamma() * lightSettings.getGamma());
                }

                // ACES curve parameters are sent only when ACES is the active tonemap mode.
                if (lightSettings.tonemapV2 == LigthSettings.TonemapMode.ACES) {
                    if(uniforms.acesSlope.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesSlope.getLocation(),lightSettings.slope);
                    if(uniforms.acesToe.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesToe.getLocation(),lightSettings.toe);
                    if(uniforms.acesShoulder.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesShoulder.getLocation(),lightSettings.shoulder);
                    if(uniforms.acesBlackClip.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesBlackClip.getLocation(),lightSettings.blackClip);
                    if(uniforms.acesWhiteClip.isPresent(currentProgram))  GlFacade.uniform1f(uniforms.acesWhiteClip.getLocation(),lightSettings.whiteClip);
                }

                if (this.albedoUniform.isPresent(currentProgram)) {
                    // A texture that is not loaded is replaced by DefaultTextures.fallback, so the
                    // sampler always has a texture bound.
                    if (Texture2.isLoaded(skyboxTexture)) {
                        Renderer.bindTexture(slotCounter, skyboxTexture, this.albedoUniform.getLocation());
                    } else {
                        Renderer.bindTexture(slotCounter, DefaultTextures.fallback, this.albedoUniform.getLocation());
                    }
                }
                if (this.clearColorUniform.isPresent(currentProgram)) {
                    GlFacade.uniform4f(this.clearColorUniform.getLocation(), clearColor.getRedFloat(), clearColor.getGreenFloat(), clearColor.getBlueFloat(), clearColor.getAlphaFloat());
                }

                if (this.skyboxColorUniform.isPresent(currentProgram)) {
                    // With no multiply colour, as in SolidColor mode, opaque white is sent, which
                    // leaves the skybox colour unchanged.
                    if(skyboxMultiply != null) {
                        GlFacade.uniform4f(this.skyboxColorUniform.getLocation(), skyboxMultiply.getRedFloat(), skyboxMultiply.getGreenFloat(), skyboxMultiply.getBlueFloat(), skyboxMultiply.getAlphaFloat());
                    } else {
                        GlFacade.uniform4f(this.skyboxColorUniform.getLocation(), 1, 1, 1, 1);
                    }
                }

                // The host creates the draw state, draws the chosen mesh with the field model
                // matrix, then releases the state.
                BatchState state = this.shaderHost.createDrawCall(uniforms, cube);
                this.shaderHost.drawWithMatrix(uniforms, cube, this.viewMatrix);
                this.shaderHost.releaseDrawCall(state);

            } catch (Exception | Error ex) {
                // Any Exception or Error during setup or drawing is printed and swallowed, so one
                // bad frame does not stop rendering.
                ex.printStackTrace();
            }
            pfx.finishRender();
        } else {
            System.out.println("Simple skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
    }

    public void initialize(SimpleShaderHost shaderHost) {
        // Uses the batcher's primary program slot and creates both meshes once for reuse.
        this.program = ProgramLink.createDefault(Renderer.RenderResources.guiBatcher.primary);
        this.shaderHost = shaderHost;
        this.cubemapVertex = Vertex.createPrimitive(Vertex.PrimitiveType.CUBEMAP);
        this.panoramaVertex = Vertex.createPrimitive(Vertex.PrimitiveType.PANORAMA);
    }

    /**
     * Host callbacks. renderSkybox calls only uploadCameraParams, createDrawCall, drawWithMatrix
     * and releaseDrawCall.
     */
    public interface SimpleShaderHost {
        void beginTarget(Framebuffer target);

        void endTarget(Framebuffer target);

        void bindVertex(Vertex postVertex);

        void uploadCameraParams(float[] viewMatrix, float[] projMatrix, float[] objMatrix, float[] camPos,
                                ShaderUniforms uniforms, ShaderParams params);

        BatchState createDrawCall(ShaderUniforms uniforms, Vertex postVertex);

        void drawWithMatrix(ShaderUniforms uniforms, Vertex postVertex, float[] viewMatrix);

        void releaseDrawCall(BatchState batchState);
    }
}
