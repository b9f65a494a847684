package app.render;

import JAVARuntime.GUIElement;
import JAVARuntime.GUIImage;
import JAVARuntime.GizmoElement;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import core.RenderStats;
import engine.ScreenInfo;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Filter;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.HPOPV2.HPOPV2;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evnerio.granny7.Engines.Engine.World.World;
import com.evnerio.granny7.Engines.Graphics.MaterialShader.Dictionary.ShaderTemplates;

import app.ref.DefaultTextures;

import display.DisplayManager;

import app.feature.FeatureGate;

import app.font.TextRenderer;

import app.render2.Framebuffer;

import app.geometry2.NormalizedRect;

import app.gl30.GlFacade;

import render.gpu.AttribLocations;
import render.gpu.DebugGrid;
import render.gpu.FullScreenQuad;
import render.gpu.Materials;
import render.gpu.StaticQuad;

import gui.GuiDrawer;
import gui.GuiRenderer;

import material.MaterialManager;

import app.outline.OutlineRenderer;

import app.scene2.EngineState;

import app.script.ProfilerSample;
import app.script.ScriptBridge;

import render2.ShaderRegistry;

import sui.SuiRenderer;

import texture.Texture2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.wireframe.WireframeRenderer;

/**
 * Static entry points of the rendering pipeline: surface setup, per-frame
 * pre-render work, camera and GUI drawing, and the render queues and resources
 * they use.
 */
public abstract class Renderer {
    /**
     * Binds the texture to the texture unit {@code index} and sets the sampler
     * uniform {@code location} to that unit.
     *
     * @return the next texture unit index
     */
    public static int  bindTexture(int index, Texture2 texture, int location){
        // A null texture throws before any GL state changes.
        if(texture == null) throw new RuntimeException("the texture can't be null");
        GlFacade.uniform1i(location, index);
        // The unit is made active before bind so the texture is attached to unit index; the
        // sampler uniform at location gets that same unit number.
        GlFacade.activeTexture(GLES20.GL_TEXTURE0 + index);
        texture.bind();
        // Returns the next free unit for chaining: binding at unit 0 returns 1, and the next
        // texture then goes to unit 1.
        return ++index;
    }
    /**
     * Binds the current framebuffer at the screen size, full resolution.
     */
    public static void setupCamera() {
        // Requires currentFramebuffer to be set; renderGui sets it through obtainFramebuffer.
        RenderResources.getCurrentFramebuffer().bind(
                ScreenInfo.getWidth(),
                ScreenInfo.getHeight(),
                100
        );
    }

    /**
     * Draws the image of every queued camera to the screen, sorted by layer,
     * applying the camera filters when it has any.
     */
    public static void renderCameras() {
        // Each profiler sample is looked up only when ScriptBridge is enabled; otherwise null is
        // passed to apply.
        ProfilerSample sampleWF = ScriptBridge.isEnabled() ? ScriptBridge.find("Wireframe pos-render") : null;
        // Wireframe and outline post-render steps run before the screen is cleared and the camera
        // images are drawn.
        WireframeRenderer.invalidateAll();
        ScriptBridge.apply(sampleWF);
        ProfilerSample sampleOL = ScriptBridge.isEnabled() ? ScriptBridge.find("Outline pos-render") : null;
        OutlineRenderer.disableAll();
        ScriptBridge.apply(sampleOL);
        ProfilerSample sample = ScriptBridge.isEnabled() ? ScriptBridge.find("Draw camera quad") : null;
        GlFacade.enableBlend();
        GlFacade.blendAlpha();
        // Cleared to opaque black, so screen areas no camera covers stay black.
        GlFacade.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GlFacade.clearColorAndDepth();
        List<Camera> cameras = RenderLists.cameras;
        synchronized (cameras) {
        // Sorts the shared list in place by ascending layer; with blending on, higher layers are
        // drawn later and end up on top.
        if (cameras.size() > 1)
            Collections.sort(cameras, (o1, o2) -> compareCameraLayers(o1, o2));
        for (int i = 0; i < RenderLists.cameras.size(); i++) {
            Camera camera = cameras.get(i);
            // Cameras that are inactive, hidden from the screen or without a valid framebuffer are
            // skipped.
            if (!camera.active || camera.framebuffer == null || !camera.framebuffer.isValid() || !camera.showInScreen)
                continue;
            // The screen quad is created on first use and kept on the camera.
            if (camera.screenQuad == null) {
                camera.screenQuad = new FullScreenQuad();
                camera.screenQuad.load("Engine/Primitives/Models/fsq.obj");
            }
            // Filters render into the camera framebuffer before its image is drawn, and unbinding
            // restores the full screen viewport; null entries are skipped.
            if (!camera.filters.isEmpty() && !FeatureGate.isFeatureDisabled()) {
                int renderW = camera.getImageWidth();
                int renderH = camera.getImageHeight();
                int superSampling = camera.determineImageResolutionPercentage();
                camera.framebuffer.bind(renderW, renderH, superSampling);
                for (int x = 0; x < camera.filters.size(); x++) {
                    Filter filter = camera.filters.get(x);
                    if (filter != null)
                        filter.onRender(camera.framebuffer, camera);
                }
                camera.framebuffer.unbind(ScreenInfo.getWidth(), ScreenInfo.getHeight());
            }
            // When drawAt reports failure the quad is dropped and rebuilt on the next frame.
            if (!camera.screenQuad.drawAt(
                    camera.framebuffer.getColorBuffer(),
                    camera.getScaledRectWidth(),
                    camera.getScaledRectHeight(),
                    camera.getScaledRectPosX(),
                    camera.getScaledRectPosY()
            ))
                camera.screenQuad = null;

            // prepare runs only after this camera's image has been drawn, under the same filter
            // and feature checks as onRender.
            if (!camera.filters.isEmpty() && !FeatureGate.isFeatureDisabled()) {
                for (int x = 0; x < camera.filters.size(); x++) {
                    Filter filter = camera.filters.get(x);
                    if (filter != null)
                        filter.prepare(camera.framebuffer, camera);
                }
            }
        }
        }
        // Leaves blending off with the alpha blend function, the same state renderFrame ends in.
        GlFacade.disableBlend();
        GlFacade.blendAlpha();
        ScriptBridge.apply(sample);
    }

    /**
     * Clears the queued gizmos, GUI elements and overlay elements.
     */
    public static void clearRenderLists() {
        // Cameras, lights, hpops and terrains stay queued; RenderLists.clearAll drops those too.
        RenderLists.gizmos.clear();
        RenderLists.guiElements.clear();
        RenderLists.overlayElements.clear();
    }

    /**
     * Obtains a framebuffer with the requested specs<br>
     *
     * @param viewportWidth the viewport width restored after the framebuffer is created
     * @param viewportHeight the viewport height restored after the framebuffer is created
     * @param viewWidth the width of the framebuffer
     * @param viewHeight the height of the framebuffer
     * @param resolutionPercent the resolution percentage of the framebuffer
     * @param previousFrameBuffer the framebuffer created before, returned unchanged if not null
     * @param colorCount the number of colour textures
     * @param onScreen if the framebuffer is shown on screen; its depth buffer is cleared too
     * @return the new framebuffer created with the requested specs,
     * or the previous one without modifications
     */

    public static Framebuffer obtainFramebuffer(
            int viewportWidth,
            int viewportHeight,
            int viewWidth,
            int viewHeight,
            int resolutionPercent,
            Framebuffer previousFrameBuffer,
            int colorCount,
            boolean onScreen
    ) {
        // A non-null previous framebuffer is returned untouched, even when the requested size,
        // percentage or colour count differ from it.
        Framebuffer frameBuffer = previousFrameBuffer;
        if (frameBuffer == null) {
            frameBuffer = new Framebuffer(viewWidth, viewHeight, resolutionPercent, colorCount, onScreen);
            // A new framebuffer is cleared to transparent black and then unbound to the given
            // viewport, so later drawing targets the screen again.
            frameBuffer.bind(viewWidth, viewHeight, resolutionPercent);
            GlFacade.clearColor(0, 0, 0, 0);
            // Depth is cleared only for on-screen framebuffers.
            GlFacade.clear(onScreen ? GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT
                    : GLES20.GL_COLOR_BUFFER_BIT);
            frameBuffer.cleared = true;
            frameBuffer.unbind(viewportWidth, viewportHeight);
        }
        return frameBuffer;
    }

    /**
     * Compares two camera layer values for sorting purposes.
     *
     * This method returns the result of {@link Float#compare(float, float)} between the
     * layer values of the two provided {@link Camera} objects. A {@code null} camera
     * counts as layer {@code 0.0f}.
     *
     * @param camera1 the first Camera to compare; if {@code null}, uses 0.0f
     * @param camera2 the second Camera to compare; if {@code null}, uses 0.0f
     *
     * @return a negative integer, zero, or a positive integer as the first camera's layer
     * is less than, equal to, or greater than the second's
     */
    public static int compareCameraLayers(Camera camera1, Camera camera2) {
        // Float.compare gives a total order (NaN above everything, -0 below 0), which the sort
        // needs; a null camera sorts with layer 0 cameras.
        return Float.compare(
                camera1 != null ? camera1.getLayer() : 0f,
                camera2 != null ? camera2.getLayer() : 0f
        );
    }

    /**
     * Compares two {@link GUIElement} objects based on their rendering layer.
     *
     * This method returns the result of {@link Float#compare(float, float)} applied to the
     * layer values of the two provided GUI elements. If either is {@code null}, their layer
     * is assumed to be {@code 0.0f}.
     *
     * @param guiElement1 the first GUI element to compare; may be {@code null}
     * @param guiElement2 the second GUI element to compare; may be {@code null}
     *
     * @return a negative integer, zero, or a positive integer as the first element's layer
     * is less than, equal to, or greater than the second's
     */
    public static int compareGuiLayers(GUIElement guiElement1, GUIElement guiElement2) {
        // Same ordering as compareCameraLayers; a null element sorts with layer 0 elements.
        return Float.compare(
                guiElement1 != null ? guiElement1.getLayer() : 0f,
                guiElement2 != null ? guiElement2.getLayer() : 0f
        );
    }

    public static void releaseResources() {
        // Only references are dropped here; onSurfaceCreated creates the shader registry,
        // templates and batcher again, while stateCache, quadImage and currentFramebuffer are
        // kept.
        SceneRenderer.reset();
        RenderLists.clearAll();
        RenderResources.resetResources();
    }

    public static void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The registries are created first because reload() and stateCache.init() at the end use
        // them.
        RenderResources.shaderTemplates = new ShaderTemplates();
        RenderResources.postProcessor = new ShaderRegistry();
        RenderResources.guiBatcher = new Materials();

        GlFacade.clearColor(0.0f, 0.0f, 0.0f, 1);
        GlFacade.enable(GLES20.GL_DEPTH_TEST);
        // LEQUAL lets a later draw at equal depth pass the depth test.
        GlFacade.depthFunc(GLES20.GL_LEQUAL);
        GlFacade.enable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GlFacade.enable(GLES20.GL_CULL_FACE);
        GlFacade.cullFace(GLES20.GL_BACK);
        // These filters apply to whatever 2D texture is bound at this point, not to textures
        // created later.
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlFacade.clearColorAndDepth();
        // Default textures load only after the GL state above is set.
        DefaultTextures.onSurfaceCreated(gl, config);
        DefaultTextures.load();
        RenderStats.surface.onCreated();
        RenderResources.postProcessor.reload();
        RenderResources.stateCache.init();
    }

    public static void renderPreRender(World world) {
        // The outer sample is applied last so it spans all the steps below.
        ProfilerSample sample = ScriptBridge.isEnabled()
                ? ScriptBridge.find("Pre-render") : null;
        // The sample name includes the material count, so a different count gives a different
        // sample name.
        ProfilerSample sampleMaterial = ScriptBridge.isEnabled()
                ? ScriptBridge.find("Materials update [" + MaterialManager.getCount() + "]") : null;
        MaterialManager.update();
        ScriptBridge.apply(sampleMaterial);
        ProfilerSample sampleWF = ScriptBridge.isEnabled()
                ? ScriptBridge.find("Wireframe pre-render") : null;
        WireframeRenderer.ensureRenderer();
        ScriptBridge.apply(sampleWF);
        ProfilerSample sampleOL = ScriptBridge.isEnabled()
                ? ScriptBridge.find("Outline pre-render") : null;
        OutlineRenderer.init();
        ScriptBridge.apply(sampleOL);
        ProfilerSample sample2D = ScriptBridge.isEnabled()
                ? ScriptBridge.find("2D Texts pre-render") : null;
        TextRenderer.refreshViewport();
        ScriptBridge.apply(sample2D);
        ProfilerSample samplePS = ScriptBridge.isEnabled() ? ScriptBridge.find("Particles pre-render") : null;
        ParticleRenderer.init();
        ScriptBridge.apply(samplePS);
        ScriptBridge.apply(sample);

    }

    /**
     * Renders the GUI and then the editor GUI with blending enabled.
     */
    public static void renderFrame() {
        // renderGui leaves blending on; blending is set again here so the editor GUI does not
        // depend on that.
        renderGui();
        GlFacade.enableBlend();
        GlFacade.blendStandard();
        renderEditorGui();
        GlFacade.disableBlend();
        GlFacade.blendAlpha();
    }

    /**
     * Renders the queued editor overlay elements.
     *
     * Draws all elements of the {@code overlayElements} list without clipping,
     * clears the list, and then flushes the GUI renderer and drawer.
     *
     * @see GUIElement
     */
    public static void renderEditorGui() {
        ProfilerSample sample = ScriptBridge.isEnabled() ? ScriptBridge.find("Render editor GUI") : null;
        // The list lock is held while drawing and clearing, so elements added from other threads
        // meanwhile wait and go to the next frame.
        synchronized (RenderLists.overlayElements) {
            // A null rect passes no clip rect to the elements.
            drawElements(RenderLists.overlayElements, null);
        }
        GuiRenderer.render();
        GuiDrawer.flush();
        ScriptBridge.apply(sample);
    }

    // renders the gui o the screen
    public static void renderGui() {
        // obtain the framebuffer or create it
        RenderResources.setCurrentFramebuffer(obtainFramebuffer(
                        ScreenInfo.getWidth(),
                        ScreenInfo.getHeight(),
                        ScreenInfo.getWidth(),
                        ScreenInfo.getHeight(),
                        100,
                        RenderResources.getCurrentFramebuffer(),
                        1,
                        true));
        // setup the camera
        setupCamera();


        // Cleared to transparent black every frame, so nothing from the previous frame's GUI
        // remains.
        GlFacade.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GlFacade.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GlFacade.enableBlend();
        GlFacade.blendStandard();
        // draw the queued gui elements
        ProfilerSample guisample = ScriptBridge.isEnabled() ? ScriptBridge.find("Render GUI") : null;
        synchronized (RenderLists.guiElements) {
            // Each element receives the root layout's rect; the list lock is held while drawing
            // and clearing.
            drawElements(RenderLists.guiElements, DisplayManager.current.getRect());
        }
        GuiRenderer.render();
        GuiDrawer.flush();
        ScriptBridge.apply(guisample);
        // now render using super ui
        ProfilerSample suiSample = ScriptBridge.isEnabled() ? ScriptBridge.find("Render SUI") : null;
        // SUI draws into the same framebuffer after the queued GUI, so it appears above it.
        RenderResources.stateCache.render();
        ScriptBridge.apply(suiSample);
        // Resolved before its colour texture is sampled below.
        RenderResources.getCurrentFramebuffer().resolve();

        RenderResources.getQuadImage().setTexture(
                RenderResources.getCurrentFramebuffer().getColorBuffer()
        );
        // Shown as one full-screen quad; Y is flipped because GL texture rows start at the bottom.
        RenderResources.getQuadImage().set(0, 0, ScreenInfo.getWidth(), ScreenInfo.getHeight());
        RenderResources.getQuadImage().setFlipY(true);
        // Passing null draws the quad without a clip rect.
        drawElement(RenderResources.getQuadImage(), null);
    }

    /**
     * Draws a list of {@link GUIElement}s, optionally clipped to a specified rectangular area.
     *
     * This method handles the rendering of GUI elements by:
     * <ul>
     *   <li>Loading the quad model and shader, if not already loaded.</li>
     *   <li>Sorting the elements based on their layer, if more than one element is present.</li>
     *   <li>Iterating over each element and invoking its {@code drawRender(rect)} method.</li>
     *   <li>Clearing the list after rendering.</li>
     * </ul>
     *
     * @param elements a list of {@link GUIElement}s to render
     * @param rect an optional {@link NormalizedRect} passed to each element (can be {@code null})
     *
     * @see GUIElement
     * @see NormalizedRect
     */

    public static void drawElements(List<GUIElement> elements, NormalizedRect rect) {
        int size = elements.size();
        // An empty list returns before any shader loading or attribute setup.
        if (size <= 0)
            return;
        // The quad model and guiquad program are loaded once and then reused.
        if (!StaticQuad.programCached)
            StaticQuad.loadNamed(
                    "Engine/Primitives/Models/fsq.obj",
                    "Engine/GUI/guiquad",
                    RenderResources.postProcessor);
        // Attributes are prepared once for the whole batch and released after the last element.
        AttribLocations quadComps = StaticQuad.prepareQuad(RenderResources.postProcessor);
        // Collections.sort is stable, so equal layers keep their queue order; lower layers draw
        // first.
        if (elements.size() >= 2)
            Collections.sort(elements, (o1, o2) -> {
                return compareGuiLayers(o1, o2);
            });
        for (int i = 0; i < elements.size(); i++) {
            GUIElement g = elements.get(i);
            g.drawRender(rect);
        }
        StaticQuad.releaseAttribs(quadComps);
        // Cleared after drawing, so each queued element is drawn once; callers hold the list's
        // lock.
        elements.clear();
    }

    /**
     * Renders the given world through {@link SceneRenderer#renderWorld(World)}.
     *
     * @param world the {@link World} to render
     *
     * @see World
     * @see SceneRenderer
     */
    public static void prepareWorld(World world) {
        SceneRenderer.renderWorld(world);
    }

    /**
     * Draw an {@link GUIElement} normalized to screen-space, <br>
     * using the resources of this class.<br>
     * @param element element to draw.<br>
     * @param rect rect passed to the element, can be null<br>
     */
    public static void drawElement(GUIElement element, NormalizedRect rect) {
        // Same loading as drawElements; the element must be non-null, and no list is cleared.
        if (!StaticQuad.programCached)
            StaticQuad.loadNamed(
                    "Engine/Primitives/Models/fsq.obj",
                    "Engine/GUI/guiquad",
                    RenderResources.postProcessor);
        AttribLocations quadComps = StaticQuad.prepareQuad(RenderResources.postProcessor);
        element.drawRender(rect);
        StaticQuad.releaseAttribs(quadComps);
    }

    /**
     * Queue of framebuffers and textures drawn by {@link #flushDeferred()}.<br>
     */
    public static class DeferredQueue {

        /**Activates the queue of textures and framebuffers*/
        public static boolean enabled = false;

        public static final List<Framebuffer> framebuffers =
                new ArrayList<>();
        public static final List<Texture2> textures =
                new ArrayList<>();

        /**
         * Queues a {@link Texture2} for deferred rendering, but only if this subsystem is enabled.
         *
         * <p>If {@code enabled} is {@code false}, this method does nothing.</p>
         *
         * @param texture the {@code Texture2} instance to be queued for rendering
         *
         * @see #flushDeferred()
         */
        public static void queueTexture(Texture2 texture) {
            // While disabled the texture is dropped, not kept for later.
            if (enabled)
                textures.add(texture);
        }

        /**
         * Queues a {@link Framebuffer} for deferred rendering, but only if this subsystem is enabled.
         *
         * <p>If {@code enabled} is {@code false}, this method does nothing.</p>
         *
         * @param framebuffer the {@code Framebuffer} instance to be queued for rendering
         *
         * @see #flushDeferred()
         */
        public static void queueFramebuffer(Framebuffer framebuffer) {
            if (enabled)
                framebuffers.add(framebuffer);
        }

        /**
         * Draws all queued framebuffers and textures, but only if the system is enabled.
         *
         * <p>After drawing, both queues are cleared. If {@code enabled} is {@code false},
         * the method does nothing.</p>
         *
         * @see DebugGrid#collectAndDraw(List, List)
         */
        public static void flushDeferred() {
            if (enabled) {
                // Both queues are emptied after drawing, so each entry is drawn once.
                DebugGrid.collectAndDraw(framebuffers, textures);
                framebuffers.clear();
                textures.clear();
            }
        }
    }

    /**
     * Stats properties
     */
    public static class FrameStats {

        public static int drawCalls = 0;
        public static int triangleCount = 0;
        public static int batchCount = 0;
        public static int vertexCount = 0;
        /** Real texture maps bound by the binders that count them. */
        public static int textureCount = 0;

        /**
         * Stores the current draw call and triangle counts into the active {@link World}
         * held by {@link EngineState}, then resets all counters to zero.
         * Errors are printed and leave the counters unchanged.
         */
        public static void flushStats() {
            try {
                World w = EngineState.currentWorld;
                if (w != null) {
                    // Stored only when a world is current; the counters reset either way, so each
                    // flush covers only what was counted since the previous one.
                    w.renderedDrawCalls = FrameStats.drawCalls;
                    w.renderedTriangles = FrameStats.triangleCount;
                }
                drawCalls = 0;
                triangleCount = 0;
                batchCount = 0;
                vertexCount = 0;
                textureCount = 0;
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        /**
         * Counter that can be reset through {@link #reset()}.
         */
        public static class Counter {
            /**
             * Separate from the frame counters; flushStats does not reset it.
             */
            public static int count = 0;

            /**
             * Resets the counter to zero.
             */
            public static void reset() {
                count = 0;
            }
        }
    }

    /**
     * instances of lists of any class and its implementations<br>
     * needed to render each one of them<br>
     */
    public static class RenderLists {
        /**
         * Every add, remove and indexed read below synchronizes on the list itself; clearAll and
         * the Unsynced getters do not.
         */
        public static final List<Camera> cameras = new ArrayList<>();
        public static final List<Light> lights = new ArrayList<>();
        public static final List<HPOPV2> hpops = new ArrayList<>();
        public static final List<STerrain> terrains = new ArrayList<>();
        public static final List<GizmoElement> gizmos = new ArrayList<>();
        public static final List<GUIElement> guiElements = new ArrayList<>();
        public static final List<GUIElement> overlayElements = new ArrayList<>();

        public static void addCamera(Camera value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (cameras) {
                cameras.add(value);
            }
        }

        public static void addOverlayElement(GUIElement value) {
            Objects.requireNonNull(value, "gui element can't be null");
            synchronized (overlayElements) {
                overlayElements.add(value);
            }
        }

        public static void addGuiElement(GUIElement value) {
            Objects.requireNonNull(value, "gui element can't be null");
            synchronized (guiElements) {
                guiElements.add(value);
            }
        }

        public static void addGizmo(GizmoElement value) {
            Objects.requireNonNull(value, "gizmo element can't be null");
            synchronized (gizmos) {
                gizmos.add(value);
            }
        }

        public static void addHpop(HPOPV2 value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (hpops) {
                hpops.add(value);
            }
        }

        /**
         * index must lie between 0 and the light count inclusive, or ArrayList throws
         * IndexOutOfBoundsException.
         */
        public static void insertLight(int index, Light value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (lights) {
                lights.add(index, value);
            }
        }

        public static void addLight(Light value) {
            synchronized (lights) {
                lights.add(value);
            }
        }

        public static void addTerrain(STerrain value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (terrains) {
                terrains.add(value);
            }
        }

        public static Camera getCamera(int i) {
            synchronized (cameras) {
                return cameras.get(i);
            }
        }

        /**
         * Reads without the lock; the caller must hold the cameras lock or be sure no other thread
         * changes the list.
         */
        public static Camera getCameraUnsynced(int i) {
            return cameras.get(i);
        }

        public static int getCameraCount() {
            synchronized (cameras) {
                return cameras.size();
            }
        }

        public static int getCameraCountUnsynced() {
            return cameras.size();
        }
        public static boolean containsCamera(Camera value){
            Objects.requireNonNull(value, "value can't be null");
            synchronized (cameras){
                return cameras.contains(value);
            }
        }
        public static HPOPV2 getHpop(int i) {
            synchronized (hpops) {
                return hpops.get(i);
            }
        }

        public static int getHpopCount() {
            synchronized (hpops) {
                return hpops.size();
            }
        }

        public static Light getLight(int i) {
            synchronized (lights) {
                return lights.get(i);
            }
        }

        public static int getLightCount() {
            synchronized (lights) {
                return lights.size();
            }
        }

        /**
         * clean up all the lists
         */
        public static void clearAll() {
            cameras.clear();
            lights.clear();
            hpops.clear();
            terrains.clear();
            gizmos.clear();
            guiElements.clear();
            overlayElements.clear();
        }

        public static void removeCamera(Camera value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (cameras) {
                // Removes only the first equal entry; adds never check for duplicates.
                cameras.remove(value);
            }
        }

        public static void removeHpop(HPOPV2 value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (hpops) {
                hpops.remove(value);
            }
        }

        public static void removeLight(Light value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (lights) {
                lights.remove(value);
            }
        }

        public static void removeTerrain(STerrain value) {
            Objects.requireNonNull(value, "value can't be null");
            synchronized (terrains) {
                terrains.remove(value);
            }
        }

        public static STerrain getTerrain(int i) {
            synchronized (terrains) {
                return terrains.get(i);
            }
        }

        public static int getTerrainCount() {
            synchronized (terrains) {
                return terrains.size();
            }
        }

    }

    public static class RenderResources {
        public static int textureUnitCount = 1;
        public static ShaderRegistry postProcessor;
        public static ShaderTemplates shaderTemplates;
        public static Materials guiBatcher;
        /**
         * Null until renderGui sets it; releaseResources leaves it set.
         */
        public static Framebuffer currentFramebuffer;
        public static final SuiRenderer stateCache = new SuiRenderer();

        /**
         * One shared image, retargeted by renderGui every frame.
         */
        public static final GUIImage quadImage = new GUIImage();

        public static Framebuffer getCurrentFramebuffer() {
            return currentFramebuffer;
        }

        public static Framebuffer setCurrentFramebuffer(Framebuffer value) {
            currentFramebuffer = value;
            return value;
        }

        public static GUIImage getQuadImage() {
            return quadImage;
        }

        public static void resetResources() {
            postProcessor = null;
            shaderTemplates = null;
            guiBatcher = null;
        }
    }
}
