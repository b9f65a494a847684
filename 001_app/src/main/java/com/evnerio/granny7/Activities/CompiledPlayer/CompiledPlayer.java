/*
 * Runs a compiled engine game full-screen on an OpenGL surface view and connects Android to the
 * engine. onCreate hides the system UI and exits when no compiled prefix is set. It then installs
 * an EngineHostApi whose methods read this activity's fields when they are called, attaches
 * assets, starts a GLRenderer, and sends touch, key, gamepad and back-button input to
 * InputHandler. onPause and onResume keep the state field and the static listener list in step,
 * telling every listener when the mode switches between InGame and OutOfApp. A saved state is
 * never restored: the activity relaunches itself instead, and only the compiled prefix is kept, in
 * AssetRoot.
 */
package com.evnerio.granny7.Activities.CompiledPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import render.RenderStats;
import engine.ScreenInfo;
import timing2.FrameTimer;

import com.evnerio.granny7.Engines.Engine.Renders.OGLSurfaceView;
import com.evnerio.granny7.R;

import host.EngineHost;
import host.EngineHostApi;

import events.GameStateListener;

import input.InputHandler;
import input.TouchInputListener;

import core.AssetRoot;
import app.assets.AssetPaths;
import app.gl3.GLRenderer;
import app.gl3.GLSetup;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class CompiledPlayer extends AppCompatActivity {
    public OGLSurfaceView surfaceView;
    public View contentView;
    public Activity activity;
    public String packageId;

    /**
     * The host reports this value through getMode; onPause sets it to OutOfApp and onResume sets
     * it back to InGame.
     */
    public EngineHost.Mode state = EngineHost.Mode.InGame;

    /**
     * The anonymous host in onCreate uses these static getters, so each call reads the field's
     * current value rather than a copy taken when the host was built.
     */
    public static Activity getActivity(final CompiledPlayer h) {
        return h.activity;
    }
    public static OGLSurfaceView getSurfaceView(final CompiledPlayer h) {
        return h.surfaceView;
    }
    public static EngineHost.Mode getState(final CompiledPlayer h) {
        return h.state;
    }
    public static String getPackageId(final CompiledPlayer h) {
        return h.packageId;
    }
    public static View getContentView(final CompiledPlayer h) {
        return h.contentView;
    }

    /**
     * All instances share this list, and every access locks on the list itself. Because the
     * notification loops hold that lock while iterating the LinkedList, a listener must not add or
     * remove listeners from inside onStateChanged.
     */
    public static List<GameStateListener> listeners = new LinkedList<>();

    /**
     * Adds a listener that is notified on state changes.
     *
     * @param listener listener
     */
    public static void addListener(GameStateListener listener) {
        Objects.requireNonNull(listener, "Listener can't be null");
        synchronized (CompiledPlayer.listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a previously added listener.
     *
     * @param listener listener
     */
    public static void removeListener(GameStateListener listener) {
        Objects.requireNonNull(listener, "Listener can't be null");
        synchronized (CompiledPlayer.listeners) {
            listeners.remove(listener);
        }
    }
    /**
     * Exits the application by ending its process with code 0.
     */
    public void exitApp(){
        System.exit(0); // end app process
    }
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // InputHandler gets each key first, and a consumed event stops here. A thrown exception is
        // only logged, and the event falls through to the default dispatch, which still reaches
        // onKeyDown and onKeyUp.
        try {
            if (InputHandler.handleKeyEvent(event)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Touches always go on to the default dispatch after InputHandler sees them, so the
        // surface view's TouchInputListener still receives them.
        InputHandler.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    public Activity hostActivity;
    // Keyboard visibility observer
    public final void observeKeyboardVisibility() {
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The keyboard is judged open from the gap between the bottom of the
                        // visible frame and the root view's height. For example, a 2000 px root
                        // with rect.bottom at 1400 leaves a 600 px gap, which is above the 300 px
                        // threshold (15%), so the keyboard counts as visible.
                        final Rect rect = new Rect();
                        getContentView(CompiledPlayer.this).getWindowVisibleDisplayFrame(rect);
                        final int screenHeight = getContentView(CompiledPlayer.this).getRootView().getHeight();
                        final double keypadHeight = screenHeight - rect.bottom;
                        final double threshold = screenHeight * 0.15D;
                        boolean visible = keypadHeight > threshold;
                        final boolean current = InputHandler.keyboardVisible.get();
                        // The shared flag is written only when the computed visibility differs
                        // from its current value, so repeated layout passes leave it alone.
                        if (visible && !current) {
                            InputHandler.keyboardVisible.set(visible);
                        } else if (!visible && current) {
                            InputHandler.keyboardVisible.set(visible);
                        }
                    }
                });
    }
    public final void updateOrientation() {
        // Every configuration other than portrait, including an undefined one, is treated as
        // landscape.
        ScreenInfo.orientation = getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?
                ScreenInfo.Orientation.Portrait : ScreenInfo.Orientation.Landscape;
    }
    @Override
    public void onBackPressed() {
        // Back becomes an engine key press: a queued frame task sets android_back down, then
        // queues another task for the next frame that releases it. The default back handling is
        // never called, so Back does not close the activity by itself.
        RenderStats.queue(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                InputHandler.setKeyState("android_back", true, false, false);
                RenderStats.queueNextFrame(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        InputHandler.setKeyState("android_back", false, false, false);
                    }
                });
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky immersive mode hides the status and navigation bars. The listener below reapplies
        // the same flags whenever the system reports that the fullscreen bit has been cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int behavior = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(behavior);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(final int visibility) {
                    // Note that system bars will only be "visible" if none of the
                    // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(behavior);
                    }
                }
            });
        }
        // The window-level fullscreen flag is set on every API level, including those below KitKat
        // that skip the immersive flags.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // GL version detection runs before the layout that holds the GL surface view is inflated.
        GLSetup.detectGlVersion(this);
        setContentView(R.layout.activity_compiled_player); // load activity player layout (contains opengl surface view)
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide(); // hide action bar
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // hide keyboard
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an empty compiled prefix, the process exits before any host, asset root or renderer
        // is set up.
        if(AssetPaths.getCompiledPrefix().equals("")) {
            exitApp();
            return;
        }
        hostActivity = this;
        activity = this;
        packageId = getPackageName();
        // The host is installed before the asset root is attached and the renderer is created. Its
        // context, activity, surface view, package and mode all come from this activity's fields
        // through the static getters.
        EngineHost.setHost(new EngineHostApi() {
            @Override
            public Context getContext() {
                return CompiledPlayer.getActivity(CompiledPlayer.this);
            }
            @Override
            public Activity getActivity() {
                return CompiledPlayer.getActivity(CompiledPlayer.this);
            }
            @Override
            public boolean isOnMainThread() {
                // Compares the main looper's thread with the calling thread; an exception here is
                // logged and treated as not being on the main thread.
                try {
                    return Looper.getMainLooper().getThread() == Thread.currentThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            @Override public void onEditorClosed() {}
            @Override
            public AssetManager getAssets2() {
                return getContext().getAssets();
            }
            @Override
            public OGLSurfaceView getGLSurfaceView() {
                return getSurfaceView(CompiledPlayer.this);
            }
            @Override
            public String getAppPackage() {
                return getPackageId(CompiledPlayer.this);
            }
            @Override
            public EngineHost.Mode getMode() {
                return getState(CompiledPlayer.this);
            }

            @Override
            public void runOnUiThread2(Runnable r) {
                // A caller already on the main thread has the task run inline, before
                // runOnUiThread2 returns; calls from other threads are posted to the activity.
                if(isOnMainThread()) {
                    r.run();
                    return;
                }
                CompiledPlayer.getActivity(CompiledPlayer.this).runOnUiThread(r);
            }

            // The remaining methods return fixed values: rotation 0, version code 0, screen height
            // and width 0, not debuggable, and never in an editor or with one open.
            @Override public int getDisplayRotation() {
                return 0;
            }
            @Override public boolean isDebuggable() {
                return false;
            }
            @Override public boolean isEditorOpen() {
                return false;
            }
            @Override public boolean isInEditor() {
                return false;
            }
            @Override public int getVersionCode() {
                return 0;
            }
            @Override public int getScreenHeight() {
                return 0;
            }
            @Override public int getScreenWidth() {
                return 0;
            }
        });
        // AssetRoot is attached to this activity before the renderer is created.
        AssetRoot.instance.attach(activity);
        // surfaceView gets its value here, so a host call to getGLSurfaceView made before this
        // point returns null.
        surfaceView = findViewById(R.id.myGLSurfaceView); // find openGL surface view in layout
        surfaceView.initRenderer(activity, new GLRenderer(activity, GLRenderer.RenderMode.Normal)); // init renderer
        // setup input events
        TouchInputListener touchListener = new TouchInputListener();
        surfaceView.setOnHoverListener(touchListener);
        surfaceView.setOnGenericMotionListener(touchListener);
        surfaceView.setOnTouchListener(touchListener);
        // contentView has to be found before observeKeyboardVisibility, which registers on this
        // view's tree observer.
        contentView = findViewById(R.id.contentView);
        updateOrientation();
        observeKeyboardVisibility();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        // Only move events from a joystick source go to the gamepad, and they are reported as
        // consumed even when handling throws. A NullPointerException is dropped silently; anything
        // else, including Errors, is logged.
        if((ev.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && ev.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                InputHandler.gamepad.onMotionEvent(ev);
            } catch (NullPointerException ignored) {
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onGenericMotionEvent(ev);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Passing true marks a key press for the gamepad, and onKeyUp passes false. An event
            // that is not consumed, or that throws, goes to the default handling.
            if(InputHandler.gamepad.onKeyEvent(event, true)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            if(InputHandler.gamepad.onKeyEvent(event, false)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onPause() {
        super.onPause();
        // The state changes before the listeners are told, so a listener that asks the host for
        // getMode already sees OutOfApp.
        state = EngineHost.Mode.OutOfApp;
        synchronized (listeners) {
            for (final GameStateListener l : listeners) {
                if (l != null) {
                    l.onStateChanged(EngineHost.Mode.OutOfApp);
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Instead of restoring, the activity finishes, AssetRoot reloads from this context, and a
        // new CompiledPlayer is started with CLEAR_TOP and SINGLE_TOP set.
        super.onRestoreInstanceState(savedInstanceState);
        // Restart activity on state restore
        Intent i = new Intent(this, CompiledPlayer.class); // make intent on restart app

        // set intent flags
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        finish(); // finish activity (close)
        AssetRoot.reload(this);
        startActivity(i); // start activity (again)
    }
    @Override
    public void onResume() {
        super.onResume();
        state = EngineHost.Mode.InGame;
        synchronized (listeners) {
            for (final GameStateListener l : listeners) {
                if (l != null) {
                    l.onStateChanged(EngineHost.Mode.InGame);
                }
            }
        }
        // FrameTimer resumes only after every listener has been told the mode is InGame.
        FrameTimer.resume();
    }
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the compiled prefix survives, and it is kept in the static AssetRoot.savedPrefix
        // rather than the bundle. The bundle is emptied and super is not called, so no view state
        // is saved.
        AssetRoot.savedPrefix = AssetPaths.getCompiledPrefix(); // keep the compiled prefix
        outState.clear();
    }
}
