/*
 * Turns a camera's field of view and image aspect ratio into a scale factor, and pads or trims a
 * vertex model's color buffer to the length of its vertex buffer. getPerspectiveFov feeds
 * computeAspectFov, which feeds computeFovScale; fillDefaultWeights does not interact with them.
 */
package app.mesh2;

import com.evnerio.granny7.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evnerio.granny7.Engines.Engine.Vertex.Vertex;
import com.evnerio.granny7.Engines.Native.Base.NativeFloatBuffer;
import math.MathUtil;

public class PerspectiveHelper
{
    /**
     * Returns {@link #computeAspectFov(float, float, float)} for a perspective camera and
     * {@code 0} for any other projection.
     */
    public static float getPerspectiveFov(Camera c)
    {
        // Any projection other than Perspective returns here, before fov or the image size is
        // read.
        if(!((c.getProjection() == Camera.ProjectionType.Perspective)))
        {
            return 0.0f;
        }
        return computeAspectFov(c.fov, c.getImageWidth(), c.getImageHeight());
    }

    /**
     * Maps {@code fov * 1.2 * max_h_over_w} to a factor of at most 0.8 that shrinks as the
     * product grows and never drops below 0.
     */
    public static float computeFovScale(float fov, float max_h_over_w)
    {
        // Example: fov 60 at aspect 1.5 gives 60*1.2*1.5 = 108, which is inside the 60–140 band,
        // so the result is 1 - 108/140 ≈ 0.229; any product of 140 or more gives 0.
        return MathUtil.clamp(0.0f, 1.0f-MathUtil.clamp(60.0f, fov*1.2f*max_h_over_w, 140.0f)/140.0f, 0.8f);
    }

    public static float computeAspectFov(float fov, float width, float height)
    {
        // Divides the longer side by the shorter, so the ratio is at least 1 in either
        // orientation: 1920x1080 and 1080x1920 both give about 1.778.
        float aspect = ((width >= height) ?
                (width / height) :
                (height / width));
        return computeFovScale(fov, aspect);
    }

    /**
     * Resizes the color buffer to the length of the vertex buffer, filling missing entries with 1.
     */
    public static void fillDefaultWeights(Vertex vertexModel)
    {
        NativeFloatBuffer nativeFloatBuffer = vertexModel.getColors();
        // Sizes follow the float count of the vertex buffer, not the vertex count, so a model with
        // 4 vertices (12 floats) gets 12 color floats.
        if(nativeFloatBuffer==null)
        {
            nativeFloatBuffer = new NativeFloatBuffer(vertexModel.getVertices().size());
            for(int i=0; i<nativeFloatBuffer.size(); i+=3)
            {
                nativeFloatBuffer.put(i+0,1.0f);
                nativeFloatBuffer.put(i+1,1.0f);
                nativeFloatBuffer.put(i+2,1.0f);
            }
            vertexModel.setColors(nativeFloatBuffer);
        }
        else if(vertexModel.getColors().size()<vertexModel.getVertices().size())
        {
            NativeFloatBuffer oldColors = vertexModel.getColors();
            NativeFloatBuffer resized = new NativeFloatBuffer(vertexModel.getVertices().size());
            for (int i = 0; i< oldColors.size(); i++)
            {
                resized.put(i, oldColors.get(i));
            }
            // Existing colors are kept and only the new tail is set to 1, so growing from 6 to 12
            // floats leaves indices 0–5 as they were.
            for (int i = oldColors.size(); i < resized.size(); i++)
            {
                resized.put(i, 1.0f);
            }
            vertexModel.setColors(resized);
        }
        else if(vertexModel.getColors().size()>vertexModel.getVertices().size())
        {
            NativeFloatBuffer oldColors = vertexModel.getColors();
            NativeFloatBuffer resized = new NativeFloatBuffer(vertexModel.getVertices().size());
            // Keeps only the first entries up to the new length; when the two lengths are already
            // equal no branch runs and the buffer is left as it is.
            for (int i = 0; i< resized.size(); i++)
            {
                resized.put(i, oldColors.get(i));
            }
            vertexModel.setColors(resized);
        }
    }


}
