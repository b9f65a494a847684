package core;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.Material.Material;

import java.util.List;

import app.physics2.PhysicsSimulation;
import app.render.Renderer;
import material.MaterialManager;

/**
 * The engine's physics holder: the running physics simulation, and the bodies and collision
 * shapes the physics controllers count as they sync each frame; the frames drawn so far; and the
 * GL surface.
 */
public class RenderStats {
    public static PhysicsSimulation simulation = new PhysicsSimulation();
    public static int physicsBodyCount;
    public static int physicsShapeCount;
    public static long frameCount;
    public static int labelsDrawn;
    /**
     * Draw calls issued by the renderers that count them.
     */
    public static int drawCount;
    /**
     * GL textures created so far.
     */
    public static int textureCount;

    /**
     * Counts one more GL texture made.
     */
    public static void onTextureCreate() {
        textureCount++;
    }

    /**
     * The GL surface the frames are drawn on.
     */
    public static final Surface surface = new Surface();

    public static class Surface {
        /**
         * A new surface comes with a new GL context, which holds none of the GL objects made
         * before. The framebuffers of the queued cameras and lights and the GUI framebuffer are
         * dropped (their GL ids are stale, so they are not deleted), and the material shaders are
         * marked uncompiled, so each is made again on its next use.
         */
        public void onCreated() {
            List<Camera> cameras = Renderer.RenderLists.cameras;
            synchronized (cameras) {
            for (int i = 0; i < cameras.size(); i++) {
                Camera camera = cameras.get(i);
                camera.framebuffer = null;
                camera.filterBuffer = null;
                camera.filterFramebuffer = null;
            }
            }
            List<Light> lights = Renderer.RenderLists.lights;
            for (int i = 0; i < lights.size(); i++) {
                lights.get(i).shadowFramebuffer = null;
            }
            Renderer.RenderResources.setCurrentFramebuffer(null);
            synchronized (MaterialManager.materials) {
                for (int i = 0; i < MaterialManager.materials.size(); i++) {
                    Material material = MaterialManager.materials.get(i);
                    if (material.binding != null && material.binding.shader != null) {
                        material.binding.shader.compiled = false;
                        material.binding.shader.program = null;
                    }
                }
            }
        }
    }
}
