package app.mesh2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

public class VisibilityTests
{
    /**
     * Delegates to {@link Camera#isVisible(Vertex, float[])}.
     */
    @Deprecated
    public static boolean isVisibleToCamera(Vertex model, float[] modelToWorldMatrix, Camera camera)
    {
        // The result is exactly what camera.isVisible returns for the same arguments.
        return camera.isVisible(model, modelToWorldMatrix);
    }

    /**
     * Delegates to {@link Light#isVisible(Vertex, float[])}.
     */
    @Deprecated
    public static boolean isVisibleToLight(Vertex model, float[] modelToWorldMatrix, Light light)
    {
        // The result is exactly what light.isVisible returns for the same arguments.
        return light.isVisible(model, modelToWorldMatrix);
    }
}
