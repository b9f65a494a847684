package gfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer;
import com.evnerio.granny7.Device;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.Components.Component;
import com.evnerio.granny7.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evnerio.granny7.Engines.Engine.World.World;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gl30.Gl2Impl;
import app.gl30.GlFacade;
import core.AssetRoot;
import render.gpu.GpuCaps;

@RunWith(RobolectricTestRunner.class)
public class EngineShadersTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The GL of the device, keeping the source and stage of every shader and the shaders of every
     * program linked.
     */
    static class ShaderLog extends Gl2Impl {
        final Map<Integer, String> stages = new HashMap<>();
        final Map<Integer, String> sources = new HashMap<>();
        final Map<Integer, List<Integer>> attached = new HashMap<>();
        final List<List<Integer>> linked = new ArrayList<>();
        final List<String> uniforms = new ArrayList<>();

        @Override
        public int createShader(int type) {
            int shader = super.createShader(type);
            stages.put(shader, type == GLES20.GL_VERTEX_SHADER ? ".vert" : type == GLES20.GL_FRAGMENT_SHADER ? ".frag" : ".geom");
            return shader;
        }

        @Override
        public void shaderSource(int shader, String source) {
            super.shaderSource(shader, source);
            sources.put(shader, source);
        }

        @Override
        public void attachShader(int program, int shader) {
            super.attachShader(program, shader);
            attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
        }

        @Override
        public int getUniformLocation(int program, String name) {
            uniforms.add(program + " " + name);
            return super.getUniformLocation(program, name);
        }

        @Override
        public void linkProgram(int program) {
            super.linkProgram(program);
            linked.add(attached.get(program));
        }
    }

    /**
     * A world using the engine's shaders (gfx-all.world: two cameras, one with a blur and a bloom
     * filter, a sun with shadows, terrains, the atmospheric sky, particles, an outlined object and
     * one object of each material kind, a script shader's own program from the game's shader files
     * with the engine's imports, and a chromatic aberration) runs on the app's own assets, and
     * every program the engine links compiles and links under glslangValidator.
     */
    @Test
    public void everyProgramTheEngineLinksIsValidGlsl() throws Exception {
        CompiledPlayer player = (CompiledPlayer) Device.launch();
        ShaderLog log = new ShaderLog();
        GlFacade.delegate = log;
        Device.surface(player, 640, 480);
        // The limits a GPU reports (Robolectric's report none), so the light and joint code builds.
        GpuCaps.maxLights.set(8);
        GpuCaps.maxJoints.set(24);
        World world = AssetRoot.loadWorld("compiled/gfx-all.world", player);
        Device.frames(player, 3);

        for (GameObject object : world.objects) {
            ModelRenderer renderer = object.findComponent(Component.ComponentKind.ModelRenderer);
            if (renderer != null && renderer.material.materialShader == null) assertTrue(object.name, renderer.material.binding.shader.isReady());
        }
        for (int p = 0; p < log.linked.size(); p++) {
            List<String> command = new ArrayList<>(List.of("glslangValidator", "-l"));
            for (int shader : log.linked.get(p)) {
                File file = folder.newFile(p + "-" + shader + log.stages.get(shader));
                Files.writeString(file.toPath(), log.sources.get(shader));
                command.add(file.getPath());
            }
            Process validator = new ProcessBuilder(command).redirectErrorStream(true).start();
            String report = new String(validator.getInputStream().readAllBytes());
            assertEquals(report, 0, validator.waitFor());
        }
        assertTrue(log.sources.values().stream().anyMatch(source -> source.contains("vec3 applyFog(") && source.contains("vec3 sunLight(")));
        // The aberration filter draws with its own program and sets its intensity.
        int aberration = log.attached.keySet().stream().filter(program -> log.attached.get(program).stream()
                .anyMatch(shader -> log.sources.get(shader).startsWith("// Chromatic aberration"))).findFirst().orElse(-1);
        assertTrue(log.uniforms.contains(aberration + " u_intensity"));
    }
}
