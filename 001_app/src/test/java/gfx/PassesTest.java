package gfx;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component.ComponentKind;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import JAVARuntime.Toon;
import app.gl30.AndroidGl30;
import app.gl30.GlFacade;
import app.render.SceneRenderer;
import app.wireframe.WireframeRenderer;
import app.scene2.EngineState;
import core.AssetRoot;
import material.MaterialManager;

/**
 * gfx-passes.world: a shadow-casting sun, two cameras, an opaque, a transparent, a wireframe and a
 * script-shaded quad, and a terrain.
 */
@RunWith(RobolectricTestRunner.class)
public class PassesTest {
    /**
     * A GL delegate that writes down each draw as "framebuffer program mode" and each texture
     * bound as "framebuffer program tex id".
     */
    static class RecordingGl extends AndroidGl30 {
        final List<String> calls = new ArrayList<>();
        int framebuffer, program;

        @Override
        public void bindFramebuffer(int target, int id) {
            framebuffer = id;
            super.bindFramebuffer(target, id);
        }

        @Override
        public void useProgram(int id) {
            program = id;
            super.useProgram(id);
        }

        @Override
        public void bindTexture(int target, int id) {
            calls.add(framebuffer + " " + program + " tex " + id);
            super.bindTexture(target, id);
        }

        @Override
        public void drawElementsBuffer(int mode, int count, int type, Buffer indices) {
            calls.add(framebuffer + " " + program + " " + mode);
            super.drawElementsBuffer(mode, count, type, indices);
        }

        int count(Camera camera, int program, String what) {
            return Collections.frequency(calls, camera.framebuffer.framebufferId + " " + program + " " + what);
        }

        /**
         * Triangle draws into the camera's image, with any program.
         */
        int triangles(Camera camera) {
            int n = 0;
            for (String call : calls) {
                if (call.startsWith(camera.framebuffer.framebufferId + " ") && call.endsWith(" 4")) n++;
            }
            return n;
        }
    }

    /**
     * The player on a device of the given GL ES version (0x20000, 0x30000), in the test world.
     */
    static CompiledPlayer play(int glVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glVersion;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        // A device keeps its GL version; these tests change it, so the renderers choose again, and
        // the materials start over as in a new process.
        SceneRenderer.lightPass.glContext = null;
        SceneRenderer.lightPass.gl = null;
        WireframeRenderer.cachedRenderer = null;
        MaterialManager.materials.clear();
        MaterialManager.byPath.clear();
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        AssetRoot.loadWorld("compiled/gfx-passes.world", player);
        Device.surface(player, 640, 480);
        // The first frames build the materials' shaders.
        Device.frames(player, 2);
        return player;
    }

    static int program(World world, int object) {
        ModelRenderer model = world.objects.get(object).findComponent(ComponentKind.ModelRenderer);
        return model.material.binding.shader.program.getProgram();
    }

    /**
     * Three frames through the recording delegate, each checked for both cameras, with nothing
     * printed to the error stream (the passes print what they catch).
     */
    static void checkFrames(CompiledPlayer player, int terrainDraws) {
        World world = EngineState.currentWorld;
        Light sun = world.objects.get(0).findComponent(ComponentKind.Light);
        RecordingGl gl = new RecordingGl();
        GlFacade.delegate = gl;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors));
        try {
            for (int frame = 0; frame < 3; frame++) {
                gl.calls.clear();
                Device.frames(player, 1);
                int opaque = program(world, 3), glass = program(world, 4), shadowMap = sun.shadowFramebuffer.getTexture().textureId;
                for (int i = 1; i <= 2; i++) {
                    Camera camera = world.objects.get(i).findComponent(ComponentKind.Camera);
                    assertEquals("the opaque quad, once (the wireframe one is not drawn solid)", 1, gl.count(camera, opaque, "4"));
                    assertEquals("the transparent quad, once", 1, gl.count(camera, glass, "4"));
                    assertEquals("the materials read the shadow map", 2, gl.count(camera, opaque, "tex " + shadowMap) + gl.count(camera, glass, "tex " + shadowMap));
                    assertEquals("the skybox", 1, gl.count(camera, SceneRenderer.lightCache.program.shader.program.getProgram(), "4"));
                    assertEquals("and the terrain's chunks", 3 + terrainDraws, gl.triangles(camera));
                    assertEquals("the wireframe quad, as lines", 1, gl.count(camera, WireframeRenderer.ogl2Program.getProgram(), "1"));
                }
            }
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
    }

    @Test
    public void twoCamerasDrawEveryPassFrameAfterFrameOnGl3() {
        // Four terrain chunks, one draw each.
        checkFrames(play(0x30000), 4);
    }

    @Test
    public void twoCamerasDrawEveryPassButTheTerrainOnGl2() {
        checkFrames(play(0x20000), 0);
    }

    @Test
    public void aScriptShaderStartsOnceAndRendersForEachCameraThenPosRenders() {
        Toon.calls.clear();
        Device.frames(play(0x20000), 2);
        // The toon material's hooks run at the start of the frame after they were scheduled: start
        // once, then, for each frame drawn, its render for each camera and one posRender.
        List<String> calls = new ArrayList<>(List.of("start toon"));
        for (int frame = 0; frame < 3; frame++) calls.addAll(List.of("render 1 1", "render 1 1", "posRender"));
        assertEquals(calls, Toon.calls);
    }
}
