package com.evnerio.granny7;

import android.app.Activity;
import android.content.Intent;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Activities.MainActivity;
import com.evnerio.granny7.Activities.CompiledPlayer.CompilledIntro;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the device's part under Robolectric: starts the program from its launcher, follows the
 * started activities, and calls the GL renderer as the GL thread would.
 */
public class Device {
    /**
     * A GL10 that answers glGetString(GL_EXTENSIONS) with an empty list; other calls do nothing.
     */
    public static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "" : method.getReturnType() == int.class ? 0 : null);

    /**
     * The launcher, then each activity the one before started, until one starts nothing.
     */
    public static Activity launch() {
        Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(current).getNextStartedActivity();
        while (next != null) {
            current = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
            if (current instanceof CompilledIntro) {
                Shadows.shadowOf((android.widget.VideoView) current.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
            }
            next = Shadows.shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void surface(CompiledPlayer player, int width, int height) {
        player.surfaceView.renderer.onSurfaceCreated(gl, null);
        player.surfaceView.renderer.onSurfaceChanged(gl, width, height);
    }

    public static void frames(CompiledPlayer player, int count) {
        for (int i = 0; i < count; i++) player.surfaceView.renderer.onDrawFrame(gl);
    }

    /**
     * Frames that each last the given seconds on the engine clock.
     */
    public static void frames(CompiledPlayer player, int count, float seconds) {
        for (int i = 0; i < count; i++) {
            core.Time.lastFrameNanos = System.nanoTime() - (long) (seconds * 1e9);
            player.surfaceView.renderer.onDrawFrame(gl);
        }
    }
}
