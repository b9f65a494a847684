package app.mesh2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.ComponentsV2.Light.Light;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;

public class VisibilityTests
{
    /**
     * Delegates to {@link Camera#isVertexVisible(Vertex, float[])}.
     */
    @Deprecated
    public static boolean isVisibleToCamera(Vertex model, float[] modelToWorldMatrix, Camera camera)
    {
        // The result is exactly what camera.isVertexVisible returns for the same arguments.
        return camera.isVertexVisible(model, modelToWorldMatrix);
    }

    /**
     * Delegates to {@link Light#isVertexVisible(Vertex, float[])}.
     */
    @Deprecated
    public static boolean isVisibleToLight(Vertex model, float[] modelToWorldMatrix, Light light)
    {
        // The result is exactly what light.isVertexVisible returns for the same arguments.
        return light.isVertexVisible(model, modelToWorldMatrix);
    }
}
