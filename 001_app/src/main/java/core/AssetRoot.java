package core;

import android.app.Activity;
import android.content.Context;

import app.assets.AssetPaths;
import assets.AssetLoader;
import com.google.gson.Gson;
import app.core.GameCore;
import app.gl30.GlFacade;
import app.render.Renderer;
import app.scene2.EngineState;
import app.timing.FrameLimiter;
import com.evnerio.granny7.Engines.Engine.Settings.GraphicsSettings;
import com.evnerio.granny7.Engines.Engine.World.World;
import editor.EditorState;
import engine.ScreenInfo;
import input.InputHandler;
import material.MaterialManager;
import engine.RenderStats;
import render.gpu.GpuCaps;
import scripting.ScriptRuntime;
import timing2.FrameTimer;

import java.io.IOException;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine core: started by the launcher (init), attached to the player activity, and driven by
 * the GL renderer's callbacks (surfaceCreated, surfaceChanged, drawFrame, release).
 */
public class AssetRoot {
    public static final GameCore engine = new GameCore();
    public static final AssetRoot instance = new AssetRoot();
    public static final AssetLoader assetLoader = new AssetLoader();
    public static final AssetPaths paths = new AssetPaths();
    /**
     * The compiled prefix kept by CompiledPlayer.onSaveInstanceState, given back by reload.
     */
    public static String savedPrefix;
    public static Activity activity;
    /**
     * The thread that draws the frames: the engine thread scripts run on.
     */
    public static volatile Thread engineThread;
    public static final ScriptRuntime scripts = new ScriptRuntime();
    public static final String COMPILED_FOLDER = "compiled";
    public static final String WORLD_EXTENSION = ".world";

    /**
     * The Gson that engine objects are saved and read with.
     */
    public static Gson assetLoader() {
        return AssetLoader.getGson();
    }

    /**
     * A new start of the engine: work left queued by an earlier run is dropped.
     */
    public static void init(Context context) {
        render.RenderStats.clear();
        Time.lastFrameNanos = 0;
        scripts.start(context);
    }

    public static void reload(Context context) {
        if (savedPrefix != null) {
            AssetPaths.compiledPrefix = savedPrefix;
        }
        init(context);
    }

    /**
     * The player is up: it waits here until the scripts are loaded.
     */
    public void attach(Activity activity) {
        AssetRoot.activity = activity;
        scripts.attachActivity(activity);
    }

    /**
     * Where the engine keeps the files it unpacks.
     */
    public static class Platform {
        public static final Platform instance = new Platform();

        public String getRootPath(Context context) {
            return context.getFilesDir().getAbsolutePath();
        }

        /**
         * The GL ES context the engine renders with.
         */
        public static class GlVersion {
            /**
             * The GLSL precision qualifiers that the [mediump] and [lowp] tags of the shader
             * sources become; [highp] becomes the device's precision, engine.renderer.shaderPrecision.
             */
            public static String mediump = "mediump";
            public static String lowp = "lowp";
        }
    }

    /**
     * A new GL context starts with its own state, so the facade's blend cache starts over too; the
     * device limits are read and the renderer set up before the start world loads.
     */
    public static void surfaceCreated(GL10 gl, EGLConfig config, Context context, int width, int height) {
        GlFacade.blendSrc = -9999;
        GlFacade.blendDst = -9999;
        GlFacade.blendEnabled = false;
        surfaceChanged(width, height);
        GpuCaps.queryCapabilities(gl, config);
        Renderer.onSurfaceCreated(gl, config);
        if (EngineState.currentWorld == null && !AssetPaths.getCompiledPrefix().isEmpty()) {
            String start = findStartWorld(context);
            if (start != null) loadWorld(start, context);
        }
    }

    /**
     * The compiled game's start world: the first world file (".world") of the compiled folder, by
     * name.
     */
    public static String findStartWorld(Context context) {
        try {
            String[] files = context.getAssets().list(COMPILED_FOLDER);
            if (files == null) return null;
            Arrays.sort(files);
            for (String f : files) {
                if (f.endsWith(WORLD_EXTENSION)) return COMPILED_FOLDER + "/" + f;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the world file at the asset path and makes it the running world, in place of the one
     * before (whose objects stop and are destroyed).
     */
    public static World loadWorld(String path, Context context) {
        return loadWorldText(path, AssetLoader.readAsset(path, context));
    }

    /**
     * Makes the world read from the text of the world file at path the running world.
     */
    public static World loadWorldText(String path, String text) {
        World world = AssetLoader.getGson().fromJson(text, World.class);
        int slash = path.lastIndexOf('/');
        world.folder = slash < 0 ? "" : path.substring(0, slash);
        world.fileName = path.substring(slash + 1);
        world.link();
        World old = EngineState.currentWorld;
        if (old != null) old.release();
        EngineState.currentWorld = world;
        EditorState.playing = true;
        new java.util.ArrayList<>(world.objects).forEach(o -> o.attach());
        return world;
    }

    /**
     * Ends the game: the world stops and is destroyed, and the player activity closes.
     */
    public static void quit() {
        World world = EngineState.currentWorld;
        EngineState.currentWorld = null;
        EditorState.playing = false;
        if (world != null) world.release();
        Activity a = activity;
        if (a != null) a.runOnUiThread(a::finish);
    }

    public static void surfaceChanged(int width, int height) {
        ScreenInfo.width = width;
        ScreenInfo.height = height;
        GlFacade.viewport(0, 0, width, height);
    }

    /**
     * One frame: the clock, the work queued for this frame, the world's objects, then the world's
     * cameras and the GUI drawn by the renderer.
     */
    public static void drawFrame(int width, int height, GL10 gl, EGLConfig config, Context context) {
        engineThread = Thread.currentThread();
        Time.tick();
        FrameTimer.update(context);
        render.RenderStats.runFrame();
        frame.FrameHooks.dispatchFrame();
        RenderStats.inputSystem.getHandler().update();
        World world = EngineState.currentWorld;
        if (world != null) world.update();
        if (world != null) world.stepPhysics();
        RenderStats.update();
        InputHandler.endFrame();
        Renderer.renderPreRender(world);
        Renderer.prepareWorld(world);
        Renderer.renderCameras();
        Renderer.renderFrame();
        MaterialManager.posRender();
        Renderer.clearRenderLists();
        core.RenderStats.frameCount++;
        if (world != null) limitFrame(world.getResolution());
    }

    /**
     * Holds the frame loop to the world's frame limit while its graphics settings enable one.
     */
    public static FrameLimiter frameLimiter;

    public static void limitFrame(GraphicsSettings settings) {
        if (!settings.isFrameLimitEnabled()) return;
        if (frameLimiter == null) frameLimiter = new FrameLimiter(settings.getLimitFrames());
        else frameLimiter.setRate(settings.getLimitFrames());
        frameLimiter.tick();
    }

    /**
     * The surface is gone: its GL objects went with it (the renderer drops them), and the clock
     * starts over when it comes back.
     */
    public static void release() {
        Time.lastFrameNanos = 0;
        Renderer.releaseResources();
    }
}
