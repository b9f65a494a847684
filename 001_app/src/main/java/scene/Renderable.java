package scene;

import com.evnerio.granny7.Engines.Engine.Material.Material;

/**
 * One entry of the scene's draw list, as the render passes receive it in
 * SceneRenderer.RenderContext.renderables.
 */
public interface Renderable {
    /**
     * The material whose renderers this entry draws.
     */
    Material getMaterial();
}
