package core;

import android.app.Activity;
import android.content.Context;

import app.assets.AssetPaths;
import assets.AssetLoader;
import com.google.gson.Gson;
import app.core.GameCore;
import app.gl30.GlFacade;
import engine.ScreenInfo;
import render.RenderStats;
import timing2.FrameTimer;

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
     * The Gson that engine objects are saved and read with.
     */
    public static Gson assetLoader() {
        return AssetLoader.getGson();
    }

    /**
     * A new start of the engine: work left queued by an earlier run is dropped.
     */
    public static void init(Context context) {
        RenderStats.clear();
        Time.lastFrameNanos = 0;
    }

    public static void reload(Context context) {
        if (savedPrefix != null) {
            AssetPaths.compiledPrefix = savedPrefix;
        }
        init(context);
    }

    public void attach(Activity activity) {
        AssetRoot.activity = activity;
    }

    /**
     * A new GL context starts with its own state, so the facade's blend cache starts over too.
     */
    public static void surfaceCreated(GL10 gl, EGLConfig config, Context context, int width, int height) {
        GlFacade.blendSrc = -9999;
        GlFacade.blendDst = -9999;
        GlFacade.blendEnabled = false;
        surfaceChanged(width, height);
    }

    public static void surfaceChanged(int width, int height) {
        ScreenInfo.width = width;
        ScreenInfo.height = height;
        GlFacade.viewport(0, 0, width, height);
    }

    /**
     * One frame: the clock, the work queued for this frame, then a cleared screen.
     */
    public static void drawFrame(int width, int height, GL10 gl, EGLConfig config, Context context) {
        Time.tick();
        FrameTimer.update(context);
        RenderStats.runFrame();
        GlFacade.clearColor(0, 0, 0, 1);
        GlFacade.clearColorAndDepth();
    }

    /**
     * The surface is gone: its GL objects went with it, and the clock starts over when it comes back.
     */
    public static void release() {
        Time.lastFrameNanos = 0;
    }
}
