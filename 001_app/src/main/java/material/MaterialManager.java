package material;

import com.evnerio.granny7.Engines.Engine.Material.Material;
import com.evnerio.granny7.Engines.Graphics.RuntimeShading.MaterialShader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.error2.EngineException;
import assets.AssetLoader;
import files.ScriptSource;
import scene.Renderable;

/**
 * Keeps every material in use: those loaded from files (one instance per path) and those
 * registered directly. update() lets each of them build its shader binding.
 */
public class MaterialManager {

    public static final List<Material> materials = new ArrayList<>();
    public static final Map<String, Material> byPath = new HashMap<>();

    public static void register(Material material) {
        synchronized (materials) {
            if (!material.registered) {
                material.registered = true;
                materials.add(material);
            }
        }
    }

    /**
     * The material saved at path (a project path, see AssetLoader.resolve), read
     * once and then shared.
     *
     * @throws EngineException when the file can't be read
     */
    public static Material load(String path) {
        synchronized (materials) {
            Material material = byPath.get(path);
            if (material == null) {
                material = Material.fromJson(readText(path));
                material.filePath = path;
                byPath.put(path, material);
                register(material);
            }
            return material;
        }
    }

    public static String readText(String path) {
        try (InputStream in = AssetLoader.open(AssetLoader.resolve(path))) {
            return ScriptSource.readTextFromStream(in);
        } catch (IOException | RuntimeException e) {
            throw new EngineException("The material (" + path + ") could not be read", e);
        }
    }

    /**
     * The registered materials as the render passes' draw list (a read-only view).
     */
    public static List<Renderable> getRenderables() {
        return Collections.unmodifiableList(materials);
    }

    public static int getCount() {
        synchronized (materials) {
            return materials.size();
        }
    }

    /**
     * The frame is drawn: each script shader drawn in it gets its posRender scheduled, once.
     */
    public static void posRender() {
        synchronized (materials) {
            for (int i = 0; i < materials.size(); i++) {
                MaterialShader shader = materials.get(i).materialShader;
                if (shader != null && shader.drawn) {
                    shader.drawn = false;
                    shader.schedulePosRender();
                }
            }
        }
    }

    public static void update() {
        synchronized (materials) {
            for (int i = 0; i < materials.size(); i++) {
                materials.get(i).update();
            }
        }
    }
}
